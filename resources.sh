#!/bin/bash
# Run by Maven (pom.xml) in generate-sources. Unpacks the AARs that copy-dependencies put under
# target/aar, puts their classes on the class path (main ones in target/classes, test ones in
# target/aar/test-classes, which surefire adds), and has Debian's aapt make R.java for the app and
# for every library package and the resource apk that Robolectric loads through
# com/android/tools/test_config.properties.
set -euo pipefail
cd target
res=()
packages=()
for scope in main test; do
    out=classes
    [ $scope = test ] && out=aar/test-classes
    for aar in aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
        done
        if [ $scope = main ]; then
            if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
