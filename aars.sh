#!/usr/bin/env bash
# Run by Maven, which can't resolve the AndroidX POMs' clashing ranges nor use AARs: each library is
# copied alone into target/classes; aapt builds the R classes and the apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target/aar a=androidx c=androidx.compose k=org.jetbrains.kotlinx:kotlinx-coroutines deps=
[ -f target/res.apk ] && exit 0
mkdir -p $t/gen target/test-classes/com/android/tools
for x in $a.activity:activity{,-compose}:1.11.0 $a.arch.core:core-runtime:2.2.0 \
  $c.animation:animation-core-android:1.8.1 $c.foundation:foundation{,-layout}-android:1.8.1 \
  $c.material:material-ripple-android:1.8.1 $c.material3:material3-android:1.4.0 \
  $c.runtime:runtime-android:1.9.0 $c.runtime:runtime-saveable-android:1.8.2 \
  $c.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:1.8.2 $a.core:core:1.13.1 \
  $a.core:core-viewtree:1.0.0 $a.customview:customview-poolingcontainer:1.0.0 $a.emoji2:emoji2:1.4.0 \
  $a.lifecycle:lifecycle-{runtime,runtime-compose,viewmodel}-android:2.8.7 \
  $a.lifecycle:lifecycle-viewmodel-savedstate:2.6.1 $a.savedstate:savedstate:1.2.1 \
  $a.security:security-crypto:1.1.0 $a.test:monitor:1.8.0 $k-{android,core-jvm}:1.8.1:jar \
  $a.collection:collection-jvm:1.5.0:jar $a.lifecycle:lifecycle-common-jvm:2.8.7:jar \
  $a.arch.core:core-common:2.2.0:jar com.google.crypto.tink:tink-android:1.8.0:jar; do
  IFS=: read -r g n v p <<<"$x"
  deps+="<dependency><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>${p:-aar}</type>
<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done
echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version>
<dependencies>$deps</dependencies></project>" >$t/pom.xml
mvn -B -q -f $t/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=.
res=() pkgs=
for f in $t/*.aar; do
  d=${f%.aar}
  unzip -qo "$f" -d "$d"
  mv "$d/classes.jar" "$d.jar"
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
for f in $t/*.jar; do unzip -qo "$f" -d target/classes; done
# Debian's aapt predates <id name=> and android:lStar (API 31).
sed -i 's/<id name=/<item type="id" name=/g; s#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' $t/*/res/values*/*.xml
# --custom-package keeps aapt from writing a second com.seltetro.R.
aapt package -f -m --auto-add-overlay --custom-package androidx.core --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F target/res.apk
javac -nowarn -d target/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/target/res.apk\n' $PWD $PWD \
  >target/test-classes/com/android/tools/test_config.properties
