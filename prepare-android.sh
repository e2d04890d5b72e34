#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the classes of each AAR in target/aar into target/classes,
# then has aapt make R and target/resources.apk from our res/ and assets/ and the support
# libraries' res/. AndroidX AARs' res clash with the support library's, so theirs are left out.
set -e
framework_res=$1
mkdir -p target/classes target/generated-sources/r
res=''
packages=''
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  fi
  case $(basename "$aar") in androidx.*) continue ;; esac
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${packages#:}" -I "$framework_res" -A src/main/assets \
  -J target/generated-sources/r -F target/resources.apk
