#!/bin/bash
# Starts an Eclipse 4.26 IDE workbench with the PlayTools plug-in installed, on the current DISPLAY,
# building it first when the plug-in jar is missing or older than its sources.
# usage: ./run.sh [more eclipse args]
# env: PLUGINS (folders of bundles; when given, nothing is built), WS (workspace), CONF (configuration), APP (application id)
set -e
H=$(cd "$(dirname "$0")" && pwd)
if [ -z "$PLUGINS" ]; then
  PLUGINS=$H/build/plugin/target/plugins
  JAR=$(ls "$PLUGINS"/org.braritra.playtools-*.jar 2>/dev/null || true)
  if [ -z "$JAR" ] || [ -n "$(find "$H/src/main" "$H/plugin.xml" "$H/META-INF" "$H/stubs" "$H/build" "$H/pom.xml" -newer "$JAR" -type f -not -path '*/target/*' -not -name '*.jar' | head -1)" ]; then
    (cd "$H" && mvn -B -q package)
  fi
fi
C=${CONF:-$H/target/configuration}; WS=${WS:-$H/target/workspace}; APP=${APP:-org.eclipse.ui.ide.workbench}
# the Play jobs start JVMs with Java 6/7 options (-XX:MaxPermSize ...) that Java 17 refuses unless told to ignore them
export JDK_JAVA_OPTIONS=-XX:+IgnoreUnrecognizedVMOptions
B=""
for j in $(for d in $PLUGINS; do ls "$d"/*.jar; done); do
  case $(basename "$j") in
    org.eclipse.osgi-*.jar) FW=$j; continue ;;             # the framework itself (system bundle)
    org.eclipse.equinox.launcher-*.jar) L=$j; continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s=@2:start ;;
    org.eclipse.core.runtime-*) s=@start ;;
    org.apache.felix.gogo.runtime-*|org.apache.felix.gogo.command-*) s=@start ;;   # for -console
    *) s= ;;                                                 # the rest: start level 4, lazy activation
  esac
  B="$B,reference:file:$j$s"
done
rm -rf "$C"; mkdir -p "$C"
cat > "$C/config.ini" <<INI
osgi.framework=file:$FW
osgi.bundles=${B#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=$APP
eclipse.pluginCustomization=$C/plugin_customization.ini
INI
cat > "$C/plugin_customization.ini" <<INI
org.eclipse.ui/defaultPerspectiveId=org.eclipse.jdt.ui.JavaPerspective
org.eclipse.urischeme/skipAutoRegistration=true
INI
exec java ${JAVA_OPTS:--Xmx2g} -jar "$L" -configuration "$C" -data "$WS" -application "$APP" -consoleLog -nosplash "$@"
