#!/usr/bin/env bash
# Build step (process-sources): kotlinc, the embeddable compiler that the parcelize plugin needs, compiles the Kotlin
# of src/main/java, stubs/ and the generated R, reading the Java there, into target/kotlin-classes; the classes are
# then copied into target/classes, where javac finds them. (kotlinc must not write into a folder of its class path.)
# The framework jar (API 35) marks many results @Nullable that the code, written against older APIs, reads as platform
# types: those annotations are read as warnings. The first commit carries copies of kotlin.reflect interfaces in
# their own package, which -Xallow-kotlin-package lets kotlinc compile.
# Usage: tools/kotlinc.sh CLASSPATH
set -euo pipefail
cd "$(dirname "$0")/.."
jars=~/.m2/repository/org/jetbrains
v=1.9.24
compiler="$jars/kotlin/kotlin-compiler-embeddable/$v/kotlin-compiler-embeddable-$v.jar"
for j in kotlin-stdlib kotlin-script-runtime kotlin-reflect kotlin-daemon-embeddable; do
  compiler="$compiler:$jars/kotlin/$j/$v/$j-$v.jar"
done
compiler="$compiler:$jars/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$jars/annotations/13.0/annotations-13.0.jar"
rm -rf target/kotlin-classes
sources=(src/main/java target/generated-sources/r)
[ -d stubs ] && sources+=(stubs)
java -Xmx6g -cp "$compiler" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -Xnullability-annotations=@android.annotation:warn -Xallow-kotlin-package \
  "-Xplugin=$jars/kotlin/kotlin-parcelize-compiler/$v/kotlin-parcelize-compiler-$v.jar" \
  -classpath "$1" -d target/kotlin-classes "${sources[@]}"
cp -r target/kotlin-classes/. target/classes/
