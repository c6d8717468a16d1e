#!/bin/bash
# Android resource/AAR step for a Maven-only build (called by exec-maven-plugin in generate-sources).
# Inputs (copied by maven-dependency-plugin:copy-dependencies -DincludeTypes=aar):
#   $T/aars/*.aar        main-scope AARs  -> classes into $T/classes, res/ into aapt
#   $T/test-aars/*.aar   test-only AARs   -> classes into $T/test-classes
# Outputs:
#   $T/generated-sources/r/**/R.java     (app package + every library package that has res/)
#   $T/resources.ap_                     (binary resources apk for Robolectric)
#   $T/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1 T=$2 PKG=$3 FW=$4

unjar() { # explode every $1/X.aar into $1/X/, then unpack its classes.jar and libs/*.jar into $2
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}/"
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  return 0
}
unjar "$T/aars" "$T/classes"
unjar "$T/test-aars" "$T/test-classes"

RES=(-S "$BASE/src/main/res")
EXTRA=()
for d in "$T"/aars/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    RES+=(-S "${d}res")
    p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ "$p" != "$PKG" ]; then EXTRA+=("$p"); fi
  fi
done
ASSETS=()
if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
XP=()
if [ ${#EXTRA[@]} -gt 0 ]; then XP=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")"); fi

GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  "${RES[@]}" "${ASSETS[@]}" "${XP[@]}" \
  -J "$GEN" -F "$T/resources.ap_"

# the app keeps its own Manifest.java (the same four permissions): drop aapt's copy
rm -f "$GEN/${PKG//.//}/Manifest.java"

CFG="$T/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
