#!/bin/bash
# Build step that pom.xml runs: unpacks each AAR that Maven copied to target/aar, puts its classes into
# target/classes, links the app's resources with theirs by Debian's aapt into target/resources.ap_,
# writes the libraries' R classes to target/r, puts cordova-android's cordova.js beside the launch page and
# makes target/backend.p12, the key and certificate of the stand-in backend (stubs/backend) that the tests trust.
set -e
cd target
res=
for a in aar/*.aar
do
    d=${a%.aar}
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    if [ -d $d/res ]
    then
        find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res="$res -S $d/res"
    fi
done
mkdir -p assets r
cp -r ../src/main/assets/. assets
if [ ! -f assets/www/cordova.js ]
then
    npm pack -q --pack-destination aar cordova-android@10.1.1 > /dev/null
    tar xzf aar/cordova-android-10.1.1.tgz -O package/templates/project/assets/www/cordova.js > assets/www/cordova.js
fi
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A assets \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
rm r/com/galvaren/app/R.java
[ -f backend.p12 ] || keytool -genkeypair -keystore backend.p12 -storepass changeit -alias backend -keyalg RSA \
    -dname CN=app-backend.example -ext san=dns:app-backend.example -validity 3650
