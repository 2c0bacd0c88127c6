#!/bin/bash
# Run by maven-antrun in generate-sources: unpacks the AARs listed by maven-dependency-plugin,
# runs aapt (R.java + resources.ap_) and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/android/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unpack AAR $1 into $T/android/aar/<name> (left in $dir) and its jars into $2
unpack() {
  dir="$T/android/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -qo "$jar" -d "$2"
    fi
  done
}

res=() pkgs=()
list=$(cat "$T/android/main-aars.txt")
IFS=: read -ra aars <<< "$list"
for aar in "${aars[@]}"; do
  unpack "$aar" "$T/classes"
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
list=$(cat "$T/android/test-aars.txt")
IFS=: read -ra aars <<< "$list"
for aar in "${aars[@]}"; do
  unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.talmetro.merger.videocutter
PROPS
