#!/usr/bin/env bash
# Android resource step for a plain-Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar/main (compile+runtime) and target/aar/test (test only).
#   1. unpacks every AAR; its classes.jar (and libs/*.jar) go into target/classes
#      (test-only AARs into target/test-classes), so javac and surefire see them;
#   2. runs Debian's aapt: R.java for the app package, the extra own packages and
#      every AAR package that has resources, plus a resource APK with the manifest;
#   3. writes com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail

BASE=$1                 # project base dir
OUT=$2                  # project build dir (target)
APP_PKG=$3              # package of the app's R (manifest package)
EXTRA_OWN=${4:-}        # more own packages that need an R, colon separated

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "android-res.sh: unzip not found (apt-get install unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-res.sh: $MANIFEST missing" >&2; exit 1; }

# $1: folder with .aar files, $2: where to unpack them, $3: where their classes go
unpack_aars() {
  local src=$1 dest=$2 classes=$3 aar name d j
  rm -rf "$dest"; mkdir -p "$dest" "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$dest/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
    done
  done
  return 0
}

unpack_aars "$OUT/aar/main" "$OUT/aar/unpacked/main" "$OUT/classes"
unpack_aars "$OUT/aar/test" "$OUT/aar/unpacked/test" "$OUT/test-classes"

# AAR res/ is written for aapt2; rewrite the two forms that aapt 1 rejects:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr name="android:foo" format="..."/> -> <attr name="android:foo"/>  (framework attrs keep their own format)
find "$OUT/aar/unpacked/main" -path '*/res/values*' -name '*.xml' -print0 |
  xargs -0 -r sed -i -E \
    -e 's#<id([[:space:]]+)name="([^"]+)"[[:space:]]*/>#<item type="id" name="\2"/>#g' \
    -e 's#<id([[:space:]]+)name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\2"/>#g' \
    -e '/<attr[^>]*name="android:/ s/[[:space:]]format="[^"]*"//'

# resource folders: the app's first (first -S wins), then each AAR's
res_args=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")
packages=()
[ -n "$EXTRA_OWN" ] && IFS=: read -r -a packages <<< "$EXTRA_OWN"
for d in "$OUT"/aar/unpacked/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "${d%/}/res")
  fi
  # an R class only for libraries that have resources (R.txt not empty)
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r" "$OUT/robolectric"
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  --custom-package "$APP_PKG" \
  ${extra:+--extra-packages "$extra"} \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/robolectric/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/robolectric/resources.ap_
android_custom_package=$APP_PKG
EOF
[ -n "${ANDROID_RES_VERBOSE:-}" ] && echo "android-res.sh: R for $APP_PKG${extra:+:$extra}; APK $OUT/robolectric/resources.ap_"
exit 0
