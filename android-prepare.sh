#!/usr/bin/env bash
# Build step called by the pom at generate-sources: explodes the AARs, puts their classes on the
# class path, and runs Debian's aapt to make R (for the app and the other R packages the code
# imports) and the resource apk that Robolectric reads.
# Usage: android-prepare.sh TARGET_DIR MAIN_AAR_CLASSPATH TEST_AAR_CLASSPATH EXTRA_R_PACKAGES
set -euo pipefail
target=$1; main_aars=$2; test_aars=$3; extra=$4
base=$(cd "$(dirname "$0")" && pwd)
explode() { # $1 = main|test, $2 = class path, $3 = classes dir
  local res_args="" pkgs=""
  IFS=: read -ra aars <<< "$2"
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    local dir="$target/aar/$1/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; fi
    mkdir -p "$3"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
    done
    if [ -d "$dir/res" ]; then res_args="$res_args -S $dir/res"; fi
    local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  done
  echo "$res_args|$pkgs"
}
main=$(explode main "$main_aars" "$target/classes")
explode test "$test_aars" "$target/test-classes" > /dev/null
res_args=${main%%|*}; pkgs=${main#*|}
mkdir -p "$target/generated-sources/r" "$base/src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "${RES_DIR:-$base/src/main/res}" $res_args -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra$pkgs" -F "$target/app.ap_"
