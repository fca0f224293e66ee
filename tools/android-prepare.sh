#!/usr/bin/env bash
# Turns the AARs that Maven resolved into things javac, Robolectric and aapt can use.
#   android-prepare.sh <basedir> <build-dir> <local-repo>
# Reads  <build-dir>/aar-main.txt  (compile/runtime-scope AAR files, written by dependency:build-classpath)
#        <build-dir>/aar-all.txt   (all AAR files incl. test scope)
# Writes <build-dir>/aars/...                      each AAR unzipped (res/, AndroidManifest.xml, classes.jar, R.txt)
#        <build-dir>/classes/                      classes of main-scope AARs (so javac and surefire see them)
#        <build-dir>/test-classes/                 classes of test-only AARs (androidx.test:monitor, ...)
#        <build-dir>/generated-sources/aapt/       R.java for the app package and every AAR package
#        <build-dir>/resources.ap_                 compiled resources + manifest (+ assets)
#        <build-dir>/generated-test-resources/aapt/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; REPO=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
STUB_RES=$BASE/stubs/res
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/aapt
APK=$OUT/resources.ap_
CFG=$OUT/generated-test-resources/aapt/com/android/tools/test_config.properties

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# path list (':'-separated, one line) -> one path per line
aars() { tr ':' '\n' < "$1" | sed '/^$/d'; }

unpack() { # aar -> directory (idempotent)
  local aar=$1 rel dir
  rel=${aar#"$REPO"/}; dir=$OUT/aars/${rel%.aar}
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; touch "$dir/.stamp"
  fi
  echo "$dir"
}

extract_classes() { # aar-dir target-classes-dir  (idempotent: stamp kept inside the destination)
  local dir=$1 dest=$2 j stamp
  stamp=$dest/META-INF/aar-stamps/$(echo "${dir#"$OUT"/aars/}" | tr '/' '_')
  [ -f "$stamp" ] && [ "$stamp" -nt "$dir/.stamp" ] && return 0
  mkdir -p "$dest"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  mkdir -p "$(dirname "$stamp")"; touch "$stamp"
}

MAIN_DIRS=(); ALL_MAIN=$(aars "$OUT/aar-main.txt")
for aar in $ALL_MAIN; do
  d=$(unpack "$aar"); MAIN_DIRS+=("$d"); extract_classes "$d" "$OUT/classes"
done
for aar in $(aars "$OUT/aar-all.txt"); do
  grep -qxF "$aar" <<<"$ALL_MAIN" && continue
  d=$(unpack "$aar"); extract_classes "$d" "$OUT/test-classes"
done

# --- aapt: app res first (highest priority), then AAR res in Maven's dependency order ---
APP_PKG=$(pkg_of "$MANIFEST")
S_ARGS=(-S "$RES"); EXTRA=()
[ -d "$STUB_RES" ] && S_ARGS+=(-S "$STUB_RES")
for d in "${MAIN_DIRS[@]}"; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  # an R class is only needed for AARs that have resources (R.txt non-empty; no R.txt: be safe)
  if [ -s "$d/R.txt" ] || [ ! -e "$d/R.txt" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && EXTRA+=("$p")
  fi
done
EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
A_ARGS=(); [ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")

# up to date? (aar-main.txt is only rewritten by Maven when the AAR set changes)
if [ -f "$APK" ] && [ -f "$CFG" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$MANIFEST" "$RES" $([ -d "$STUB_RES" ] && echo "$STUB_RES") "$OUT/aar-main.txt" "${BASH_SOURCE[0]}" ${A_ARGS[1]:+"$ASSETS"} -newer "$APK" 2>/dev/null | head -1)" ]; then
  echo "android-prepare: resources up to date"; exit 0
fi

rm -rf "$GEN"; mkdir -p "$GEN"
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST" "${S_ARGS[@]}" "${A_ARGS[@]}"
  -I "$FRAMEWORK_RES"
  -J "$GEN" --extra-packages "$EXTRA_PKGS"
  --output-text-symbols "$OUT"
  -F "$APK")
printf '%q ' "${AAPT_CMD[@]}" > "$OUT/aapt-command.txt"
"${AAPT_CMD[@]}"

mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<CFGEOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
CFGEOF
echo "android-prepare: ${#MAIN_DIRS[@]} main AARs, R for $APP_PKG + $(echo "$EXTRA_PKGS" | tr ':' '\n' | wc -l) library packages, $APK"
