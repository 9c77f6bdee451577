#!/usr/bin/env bash
# Android build step for Maven (no Android SDK here): puts the AARs' classes where javac, kotlinc
# and surefire see them, and runs Debian's aapt v1 to make R.java and the resource apk that
# Robolectric loads. Called by pom.xml in generate-sources with the target directory.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/android"

unpack_classes() { # $1 AAR dir, $2 class output dir
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -rf "$2/META-INF" "$2/module-info.class"
  return 0
}

unpack_aars() { # $1 folder of .aar files: each unpacked into a folder of its name
  for f in "$1"/*.aar; do
    [ -f "$f" ] && mkdir -p "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
  done
  return 0
}
unpack_aars "$target/aars"; unpack_aars "$target/aars-test"

res_args=(); packages=()
for aar in "$target"/aars/*/; do
  unpack_classes "$aar" "$target/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt v1 rejects <id name="x"/> in values files
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is kept in the app's own sources
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
for aar in "$target"/aars-test/*/; do
  [ -d "$target/aars/$(basename "$aar")" ] || unpack_classes "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/android/resources.apk" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.apk
android_custom_package=com.alsatro.ajcenterforstudies
PROPS
