#!/bin/bash
# The Android steps of the Maven build (generate-sources): unpacks the AARs onto the class paths,
# makes R for the app and each library with Debian's aapt, and compiles the aidl interface.
set -e
cd target
for scope in aar test-aar; do
  out=classes; [ $scope = test-aar ] && out=test-classes
  mkdir -p $out
  for f in $scope/*.aar; do
    n=$(basename $f .aar)
    [ $scope = test-aar ] && [ -e aar/$n.aar ] && continue
    rm -rf $scope-x/$n; mkdir -p $scope-x/$n; unzip -qo $f -d $scope-x/$n
    for j in $scope-x/$n/classes.jar $scope-x/$n/libs/*.jar; do [ -e $j ] && unzip -qo $j -d $out; done
  done
done
res=""; pkgs=""
for d in aar-x/*; do
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
      s/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g; s/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p generated-sources/r generated-sources/aidl
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
aidl --lang=java -I ../src/main/aidl -o generated-sources/aidl ../src/main/aidl/com/galvavo/serviceproxy/IVpnService.aidl
