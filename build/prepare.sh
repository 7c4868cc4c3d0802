#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, runs aapt over the app's and their resources,
# and builds the native sleep library (src/main/c) into target/native with the machine's gcc.
set -euo pipefail
base="$1"; t="$base/target"
# JDK headers: from the JDK running Maven ($2), else from the javac on PATH
jdk="${2:-}"; [ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$t/native"
gcc -O2 -shared -fPIC -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$t/native/libsleep.so" "$base/src/main/c/sleep.c"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aar-x"
res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$t/aar-x/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # androidx.core repeats support-compat's resources with other attribute formats: its R comes from theirs
    case "$name" in androidx.core.core-*) ;; *) res+=(-S "$dir/res");; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.melrotro.android.vibyte
P
