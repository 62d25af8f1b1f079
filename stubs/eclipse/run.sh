#!/bin/bash
# Starts an Eclipse 4.38 workbench with the Tallatec bundle, under Xvfb when no DISPLAY is set.
# The platform comes from Maven Central (pom.xml here, pinned versions); two small jars are made
# here because Central has no OSGi form of them: the Batik CSS bundle (batik jars merged, with a
# manifest exporting their packages) and a capability jar telling JFace that SVG images are
# provided (the real provider needs Java 21; no SVG icon is used). The stand-in bundle in stub/
# holds the workbench application and the outside framework (see its classes).
#
# usage: stubs/eclipse/run.sh [vocabulary.cogxml [resource files...]]
# The Tallatec bundle is target/fr.prineno.rcr.tallatec_1.0.0.jar of `mvn package`
# (TALLATEC_BUNDLE overrides it). Annotations are saved to annotations.cogxml of the work
# directory stubs/eclipse/target/work when the workbench closes, and restored at the next start.
# TALLATEC_GENERAL_GRAPH and TALLATEC_AUTHOR_GRAPH name COGXML files holding the general graph and
# the author graph (one graph each) that the framework gives an annotation project; the author
# graph is saved to author.cogxml of the work directory when the workbench closes, and that one is
# given at the next start. TALLATEC_PROJECT=plugin makes the framework use a plain plug-in project, whose graphs open in
# EditView views, instead of the annotation project. Under its own Xvfb the workbench gets the twm
# window manager: AWT finds the window under a drag by the WM_STATE a window manager sets, so
# without one a resource dragged from the framework's window never reaches a graph.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
T=$HERE/target
BUNDLE=${TALLATEC_BUNDLE:-$ROOT/target/fr.prineno.rcr.tallatec_1.0.0.jar}
VOC=$(realpath "${1:-$ROOT/src/test/resources/fr/prineno/rcr/tallatec/plugin/vocabulary.cogxml}")
shift || true
GEN=${TALLATEC_GENERAL_GRAPH:+$(realpath "$TALLATEC_GENERAL_GRAPH")}
AUT=${TALLATEC_AUTHOR_GRAPH:+$(realpath "$TALLATEC_AUTHOR_GRAPH")}
RES=""
for r in "$@"; do RES="$RES${RES:+:}$(realpath "$r")"; done

[ -f "$BUNDLE" ] || { echo "missing $BUNDLE: run mvn package first" >&2; exit 1; }
mvn -q -f "$HERE/pom.xml" package
B=$T/bundles
mkdir -p $T/made $T/work

# 1. Batik CSS as one bundle
if [ ! -f $T/made/org.apache.batik.css_1.19.0.jar ]; then
  rm -rf $T/batik && mkdir -p $T/batik/classes
  for j in batik-css batik-util batik-i18n batik-constants batik-shared-resources xmlgraphics-commons xml-apis-ext; do
    (cd $T/batik/classes && unzip -qo $B/$j-*.jar -x 'META-INF/*' || true)
    rm -f $B/$j-*.jar
  done
  PKGS=$(cd $T/batik/classes && find . -name '*.class' | sed 's#^\./##; s#/[^/]*$##' | sort -u | tr / . \
    | awk '{ if ($0 ~ /^org\.w3c\.css\.sac/) printf "%s;version=\"1.3.0\",", $0; else printf "%s;version=\"1.19.0\",", $0 }' | sed 's/,$//')
  { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: org.apache.batik.css"; echo "Bundle-Version: 1.19.0"
    echo "DynamicImport-Package: *"; echo "Export-Package: $PKGS" | fold -w 70 | sed '2,$s/^/ /'; } > $T/batik/MANIFEST.MF
  jar cfm $T/made/org.apache.batik.css_1.19.0.jar $T/batik/MANIFEST.MF -C $T/batik/classes .
fi
rm -f $B/batik-*.jar $B/xmlgraphics-commons-*.jar $B/xml-apis-ext-*.jar

# 2. SVG capability for JFace
if [ ! -f $T/made/svg.capability_1.0.0.jar ]; then
  printf '%s\n' "Manifest-Version: 1.0" "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: svg.capability" \
    "Bundle-Version: 1.0.0" 'Provide-Capability: eclipse.swt;image.format="svg";version:Version="1.0"' > $T/made/svg.MF
  jar cfm $T/made/svg.capability_1.0.0.jar $T/made/svg.MF
fi

# 3. The stand-in bundle
rm -rf $T/stub && mkdir -p $T/stub/classes $T/stub/lib
(cd $T/stub/lib && unzip -qo "$BUNDLE" 'lib/*' && mv lib/* . )
CP=$(ls $B/*.jar | tr '\n' :)$BUNDLE:$(ls $T/stub/lib/*.jar | tr '\n' :)
javac -nowarn --release 17 -d $T/stub/classes -cp "$CP" $(find $HERE/stub/src -name '*.java')
cp $HERE/stub/plugin.xml $T/stub/classes/
jar cfm $T/made/fr.prineno.rcr.tallatec.stub_1.0.0.jar $HERE/stub/META-INF/MANIFEST.MF -C $T/stub/classes .

# 4. Configuration: every bundle but the framework and the launcher
mkdir -p $T/config
{ printf 'osgi.bundles='
  for j in $B/*.jar $T/made/*.jar "$BUNDLE"; do
    case $(basename $j) in
      org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
      org.apache.felix.scr-*) s='@1:start' ;;
      org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s='@2:start' ;;
      org.eclipse.core.runtime-*) s='@start' ;;
      *) s='' ;;
    esac
    printf 'reference:file:%s%s,' "$j" "$s"
  done | sed 's/,$//'
  echo; echo 'osgi.bundles.defaultStartLevel=4'; echo 'eclipse.application=fr.prineno.rcr.tallatec.stub.app'
} > $T/config/config.ini

# 5. Launch
RUN="java --add-exports java.desktop/sun.swing=ALL-UNNAMED -Dtallatec.vocabulary=$VOC -Dtallatec.resources=$RES -Dtallatec.generalGraph=$GEN -Dtallatec.authorGraph=$AUT -Dtallatec.project=$TALLATEC_PROJECT -Dosgi.framework=file:$(ls $B/org.eclipse.osgi-*.jar)
  -jar $(ls $B/org.eclipse.equinox.launcher-*.jar) -configuration $T/config -data $T/ws -consoleLog -clean -clearPersistedState"
cd $T/work
if [ -z "$DISPLAY" ]; then
  printf 'RandomPlacement\n' > $T/twmrc
  exec xvfb-run -a -s "-screen 0 1400x900x24" sh -c "twm -f $T/twmrc & exec \"\$@\"" sh $RUN
else
  exec $RUN
fi
