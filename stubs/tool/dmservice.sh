#!/bin/sh
# Stands in for the maker's service viewer launcher tool/dmservice.sh under the server's installation directory
# (DM_HOME), which can't be had here. The home page starts it with DM_HOME pointing at this
# checkout's stubs/ folder; it only says what it is and exits.
echo "stand-in for the server's service viewer (DM_HOME/tool/dmservice.sh): not available here"
exit 0
