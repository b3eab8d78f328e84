#!/usr/bin/env bash
# Links src/main/res with the resources of the unpacked AARs: writes R.java for the app and for
# every library package, and target/resources.ap_ for Robolectric; puts each AAR's classes on the
# class path by unpacking them into target/classes (androidx.test's into target/test-classes).
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar) d=$t/aar/$n
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case $n in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "com.mimevan.androidbase:${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages "$extra"}
