#!/bin/sh
# Stands in for the maker's database configuration assistant launcher tool/dbca.sh under the server's installation directory
# (DM_HOME), which can't be had here. The home page starts it with DM_HOME pointing at this
# checkout's stubs/ folder; it only says what it is and exits.
echo "stand-in for the server's database configuration assistant (DM_HOME/tool/dbca.sh): not available here"
exit 0
