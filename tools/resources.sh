#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that Maven copied to target/aars
# (classes onto the class path, res/ to the link), links src/main/res with Debian's aapt2 into
# target/resources.ap_ and R classes for the app and every R package the code imports, and writes
# the file through which Robolectric finds them.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t="$top/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/res-flat" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

libs=()
pkgs=(com.alsatro.sdk.ads com.common.pay com.common.game com.common.common.interior)
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/res-flat/$name.zip"
    fi
    touch "$dir"
  fi
  if [ -f "$t/res-flat/$name.zip" ]; then
    libs+=(-R "$t/res-flat/$name.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

app=()
if [ -d "$top/src/main/res" ]; then
  aapt2 compile --dir "$top/src/main/res" -o "$t/res-flat/app.zip"
  app=(-R "$t/res-flat/app.zip")
fi
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt2 link -o "$t/resources.ap_" -I "$fw" --manifest "$top/src/main/AndroidManifest.xml" \
  --java "$t/generated-sources/r" --auto-add-overlay "${libs[@]}" "${app[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# the stand-in server's certificate for the code's *.example hosts (stubs/host/stub/server)
if [ ! -f "$t/stub-tls.p12" ]; then
  keytool -genkeypair -keystore "$t/stub-tls.p12" -storetype PKCS12 -storepass stubserver -keypass stubserver \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example \
    -ext SAN=dns:*.example,dns:*.nds-report.example,dns:*.cloudsave.example,dns:*.gameserver.example,dns:*.adserver.example,dns:*.metrics.example >/dev/null 2>&1
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.wordpuzzle.chengyu
android_merged_assets=$top/src/main/assets
EOF
