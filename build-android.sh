#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AAR dependencies, puts their classes on the class
# path (target/classes, test-only ones in target/test-classes), links all resources with Debian's aapt
# into the app's R, each library's R and target/android/resources.ap_, and writes Robolectric's
# test_config.properties.  Needs: apt-get install aapt android-framework-res
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T=$B/target
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-21}
TARGET_SDK=${TARGET_SDK:-34}
GEN=$T/generated-sources/r
OUT=$T/android
MAIN_CLS=$T/classes; TEST_CLS=$T/test-classes; R_CLS=$T/classes
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
JAVAC=javac; [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javac" ] && JAVAC=$JAVA_HOME/bin/javac
extract_jar() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
  rm -f "$2/META-INF/MANIFEST.MF"
}
rm -rf "$GEN" "$OUT" "$T/aar"
mkdir -p "$GEN" "$OUT/assets" "$OUT/gen-res/values" "$MAIN_CLS" "$TEST_CLS" "$R_CLS" \
  "$T/test-classes/com/android/tools"
for scope in main test; do
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -f "$f" ] && extract_jar "$f" "$T/aar/$scope/$(basename "$f" .aar)"
  done
done
list_aars() {
  [ -d "$1" ] || return 0
  local all
  all=$(find "$1" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml -printf '%h\n' | sort)
  echo "$all" | grep '/com.google.android.material.material-' || true
  echo "$all" | grep -v '/com.google.android.material.material-' || true
}
ids_file() {
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$1" --include='*.xml' 2>/dev/null || true; } \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
}
patch_res() {
  mkdir -p "$1/values"
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  ids_file "$1" > "$T/aar/ids.tmp" && mv "$T/aar/ids.tmp" "$1/values/zz_aapt1_ids.xml"
}
res_args=()
declare -A rtxt   # manifest package -> R.txt files of the AARs with that package
n=0
for d in $(list_aars "$T/aar/main"); do
  n=$((n+1))
  [ -f "$d/classes.jar" ] && extract_jar "$d/classes.jar" "$MAIN_CLS"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && extract_jar "$j" "$MAIN_CLS"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && rtxt[$pkg]="${rtxt[$pkg]:-} $d/R.txt"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then patch_res "$d/res"; res_args+=(-S "$d/res"); fi
done
for d in $(list_aars "$T/aar/test"); do
  [ -f "$d/classes.jar" ] && extract_jar "$d/classes.jar" "$TEST_CLS"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && extract_jar "$j" "$TEST_CLS"; done
done
rm -f "$MAIN_CLS/META-INF/"*.SF "$MAIN_CLS/META-INF/"*.RSA "$TEST_CLS/META-INF/"*.SF "$TEST_CLS/META-INF/"*.RSA
cp "$B/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
ids_file "$B/src/main/res" > "$OUT/gen-res/values/app_ids.xml"
app_assets=()
if [ -d "$B/src/main/assets" ]; then app_assets=(-A "$B/src/main/assets"); cp -r "$B/src/main/assets/." "$OUT/assets/"; fi
t0=$SECONDS
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$B/src/main/res" -S "$OUT/gen-res" "${res_args[@]}" \
  "${app_assets[@]}" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
echo "build-android.sh: $n main AARs, $((${#res_args[@]}/2)) res dirs, aapt $((SECONDS-t0)) s"
for pkg in "${!rtxt[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -f "$B/gen-lib-r.awk" "$OUT/R.txt" ${rtxt[$pkg]} > "$GEN/${pkg//.//}/R.java"
done
find "$GEN" -name R.java > "$OUT/r-sources.txt"
t0=$SECONDS
"$JAVAC" -nowarn -encoding UTF-8 --release 8 -Xlint:-options -d "$R_CLS" @"$OUT/r-sources.txt"
echo "build-android.sh: $(wc -l < "$OUT/r-sources.txt") R.java compiled in $((SECONDS-t0)) s"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
EOF
