#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs into target/aar/main (compile/runtime) and
# target/aar/test (test-only, e.g. Robolectric's androidx.test:monitor).
#
#  1. unpack each AAR; its classes.jar and libs/*.jar go into target/classes (test AARs: target/test-classes);
#  2. rewrite the short tag <id name="x"/> (which aapt v1 rejects) into <item type="id" name="x"/> in the AARs' res;
#  3. one aapt v1 run over the app's res and every AAR's res, writing R.java for the app package and every
#     library package (same ids) into target/generated-sources/r, and the resource table target/resources.ap_;
#  4. Robolectric's com/android/tools/test_config.properties (absolute paths) as a generated test resource.
#
# Usage: prepare-android.sh <project dir> [framework-res.apk]
set -euo pipefail

BASE=$(cd "${1:-$(dirname "$0")/..}" && pwd)
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.velvirix.gadhadataluka
TARGET=$BASE/target
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
UNPACKED=$TARGET/aar/unpacked
GEN=$TARGET/generated-sources/r
AP=$TARGET/resources.ap_
TEST_CONFIG_DIR=$TARGET/generated-test-resources/robolectric/com/android/tools

command -v aapt >/dev/null || { echo "prepare-android: aapt is missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "prepare-android: unzip is missing (apt-get install unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "prepare-android: $FRAMEWORK is missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "prepare-android: $MANIFEST is missing" >&2; exit 1; }

mkdir -p "$UNPACKED" "$TARGET/classes" "$TARGET/test-classes" "$GEN" "$TEST_CONFIG_DIR"

# --- 1 and 2: unpack the AARs (each only once per AAR file) --------------------------------------
unpack() { # <aar> <classes dir>
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$UNPACKED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    local jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"   # not ours to ship
    if [ -d "$dir/res" ]; then
      # aapt v1: "Found tag id where item is expected"
      grep -rlE '<id[[:space:]]+name=' "$dir/res" --include='*.xml' 2>/dev/null \
        | xargs -r sed -i -E 's#<id[[:space:]]+name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id[[:space:]]+name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

LIB_DIRS=()
for aar in "$TARGET"/aar/main/*.aar; do [ -f "$aar" ] && LIB_DIRS+=("$(unpack "$aar" "$TARGET/classes")"); done
for aar in "$TARGET"/aar/test/*.aar; do [ -f "$aar" ] && LIB_DIRS+=("$(unpack "$aar" "$TARGET/test-classes")"); done

# --- 3: one aapt run (skipped when nothing it reads changed since the last run) -------------------
inputs_changed() {
  [ -f "$AP" ] && [ -f "$GEN/${APP_PACKAGE//.//}/R.java" ] || return 0
  [ "$MANIFEST" -nt "$AP" ] && return 0
  local d
  for d in "$RES" "$ASSETS" "${LIB_DIRS[@]}"; do
    [ -e "$d" ] || continue
    [ -n "$(find "$d" -newer "$AP" -print -quit)" ] && return 0
  done
  return 1
}

if inputs_changed; then
  args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$AP")
  [ -d "$RES" ] && args+=(-S "$RES")
  [ -d "$ASSETS" ] && args+=(-A "$ASSETS")
  packages=()
  for dir in "${LIB_DIRS[@]}"; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    # a library whose R.txt is empty has no R of its own to read
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  done
  if [ ${#packages[@]} -gt 0 ]; then
    args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
  fi
  rm -rf "$GEN"; mkdir -p "$GEN"
  aapt "${args[@]}"
fi

# --- 4: Robolectric finds the app through this file on the test class path -----------------------
cat > "$TEST_CONFIG_DIR/test_config.properties.tmp" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$AP
android_custom_package=$APP_PACKAGE
EOF
if cmp -s "$TEST_CONFIG_DIR/test_config.properties.tmp" "$TEST_CONFIG_DIR/test_config.properties"; then
  rm "$TEST_CONFIG_DIR/test_config.properties.tmp"
else
  mv "$TEST_CONFIG_DIR/test_config.properties.tmp" "$TEST_CONFIG_DIR/test_config.properties"
fi
