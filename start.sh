#!/usr/bin/env bash
# Starts the program: Equinox with the platform bundles the build resolved and the project's bundle.
# Build first (README): mvn -B package   (or mvn -B verify). Needs Java 17 and a display (under Xvfb: xvfb-run -a ./start.sh).
# The tool's data (connections, settings, workspace) go to $HOME/.norrolix, or to the folder given by -Dnorrolix.data.dir=...
set -euo pipefail
cd "$(dirname "$0")"
jar=$(ls target/com.norrolix.manager-*.jar 2>/dev/null | head -1)
[ -n "$jar" ] && [ -d target/bundles ] || { echo "Build first: mvn -B package" >&2; exit 1; }
data=${NORROLIX_DATA_DIR:-$HOME/.norrolix}
run=target/run
rm -rf "$run"; mkdir -p "$run/configuration" "$run/wrap"

# The CSS engine's libraries are plain jars on Maven Central: wrap them as the one bundle the platform requires.
wrap=$run/wrap
printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.19.0\n' > "$wrap/MANIFEST.MF"
cp=.; pkgs=
for j in target/bundles/batik-*.jar target/bundles/xmlgraphics-commons-*.jar target/bundles/xml-apis-ext-*.jar; do
  b=$(basename "$j"); cp "$j" "$wrap/$b"; cp="$cp,$b"
  pkgs="$pkgs $(unzip -Z1 "$j" | { grep '\.class$' || true; } | sed 's#/[^/]*$##' | sort -u | tr / .)"
done
{ echo "Bundle-ClassPath: $cp" | fold -w 70 | sed '2,$s/^/ /'
  echo "Export-Package: $(echo $pkgs | tr ' ' '\n' | sort -u | sed 's/^org\.w3c\.css\.sac.*/&;version=1.3.0/' | paste -sd, -)" | fold -w 70 | sed '2,$s/^/ /'; } >> "$wrap/MANIFEST.MF"
(cd "$wrap" && jar cfm ../org.apache.batik.css.jar MANIFEST.MF *.jar)

bundles=
add() { bundles="${bundles:+$bundles,}reference\\:file\\:$(realpath "$1")$2"; }
for j in target/bundles/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi-[0-9]*) ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) add "$j" "@2:start" ;;
    org.eclipse.core.runtime-*) add "$j" "@start" ;;
    *) case "$(unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null || true)" in *Bundle-SymbolicName*) add "$j" "" ;; esac ;;
  esac
done
add "$run/org.apache.batik.css.jar" ""
add "$jar" ""
cat > "$run/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.norrolix.manager.application
org.osgi.framework.bootdelegation=sun.awt.*
INI
# The program reads DM_HOME (where the maker's tools are, README) as a system property: pass the environment's on.
exec java -Dnorrolix.data.dir="$data" ${DM_HOME:+"-DDM_HOME=$DM_HOME"} -jar target/bundles/org.eclipse.osgi-[0-9]*.jar \
  -configuration "$run/configuration" -data "$data/workspace" -consoleLog "$@"
