#!/usr/bin/env bash
# Unpacks every AAR named in a Maven classpath file, patches their resources for
# Debian's aapt v1, runs aapt once over the app res + all AAR res (overlays), and
# extracts every AAR's classes.jar (and libs/*.jar) into the classes directory.
#
# usage: aapt.sh DEPS_FILE BUILD_DIR MANIFEST RES_DIR CLASSES_DIR [ASSETS_DIR]
#   DEPS_FILE   output of maven-dependency-plugin:build-classpath (':'-separated paths)
#   BUILD_DIR   ${project.build.directory}
#   CLASSES_DIR ${project.build.outputDirectory}: AAR classes are unzipped here, so that
#               they are on javac's classpath and on surefire's test classpath
#   ASSETS_DIR  optional; packed into the resource apk if it exists
set -euo pipefail
DEPS=$1 OUT=$2 MANIFEST=$3 RES=$4 CLASSES=$5 ASSETS=${6:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt.sh: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt.sh: $FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$OUT/aar GEN=$OUT/generated-sources/r APK=$OUT/resources.ap_
rm -rf "$AARS" "$GEN" "$APK"
mkdir -p "$AARS" "$GEN" "$CLASSES"

extract() { # zip dest
  if [ -z "${NO_UNZIP:-}" ] && command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}

S=() P=()
while IFS= read -r f; do
  case "$f" in *.aar) ;; *) continue ;; esac
  name=$(basename "$f" .aar); d=$AARS/$name
  [ -e "$d" ] && { echo "aapt.sh: duplicate AAR name $name" >&2; exit 1; }
  mkdir -p "$d"; extract "$f" "$d"

  # code: classes.jar and bundled libs/*.jar go straight into target/classes
  [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$CLASSES"
  for l in "$d"/libs/*.jar; do [ -f "$l" ] && extract "$l" "$CLASSES"; done

  # resources, patched for aapt v1 (aapt2 accepts these, aapt v1 does not):
  #  1. <id name="x"/>                 -> <item type="id" name="x"/>
  #  2. <attr name="android:x" format> -> format dropped (aapt v1: 'already defined')
  #  3. "@id/x" forward references in layouts etc. -> "@+id/x"
  #  (AAPT_PATCH=0 turns this off, to see which AARs need it)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ "${AAPT_PATCH:-1}" = 0 ] || find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    [ "${AAPT_PATCH:-1}" = 0 ] || find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
  fi

  # packages whose code reads its own R class get an R.java (--extra-packages)
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/.*"(.*)"/\1/')
    case " ${P[*]-} " in *" $pkg "*) ;; *) P+=("$pkg") ;; esac
  fi
done < <(tr ':' '\n' < "$DEPS"; echo)
rm -f "$CLASSES/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${P[*]-}")
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK"
     -S "$RES" "${S[@]}"
     -J "$GEN" -F "$APK")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
[ -n "$ASSETS" ] && [ -d "$ASSETS" ] && cmd+=(-A "$ASSETS")
echo "${cmd[@]}" > "$OUT/aapt-command.txt"
if ! "${cmd[@]}" > "$OUT/aapt.log" 2>&1; then
  grep -v -E '^warning|^$' "$OUT/aapt.log" >&2 || true
  echo "aapt.sh: aapt failed, full log: $OUT/aapt.log" >&2
  exit 1
fi
echo "aapt.sh: $(( ${#S[@]} / 2 )) AAR res dirs, R.java for app + ${#P[@]} library packages, resource apk $APK"
