#!/usr/bin/env python3
"""The Android part of the Maven build, run from the project root in generate-sources.

1. Copies src/main/java and the stand-ins of stubs/ into target/build-src, the one source root of
   the build.
2. Unpacks each AAR that target/aars holds: classes.jar and libs/*.jar into target/classes (so they
   are on every compile and test class path), res/, R.txt and the package of its manifest.
3. Compiles the app's resources with all of the libraries' ones through Debian's aapt into the app's
   R class (in target/build-src), target/resources.ap_ and R.txt; writes each library's R class from its own R.txt with the
   app's ids, as the Android Gradle plugin does.
4. Writes com/android/tools/test_config.properties, which Robolectric reads (binary resource mode).
"""
import os, re, shutil, subprocess, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src/main/assets")


def copy_sources():
    """src/main/java and the stand-ins of stubs/ (laid out by package)."""
    dst = os.path.join(T, "build-src")
    shutil.rmtree(dst, ignore_errors=True)
    os.makedirs(dst)
    for src in (os.path.join(ROOT, "src/main/java"), os.path.join(ROOT, "stubs")):
        for d, _, names in os.walk(src):
            for n in names:
                rel = os.path.relpath(os.path.join(d, n), src)
                if n.endswith((".kt", ".java")):
                    os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
                    shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def unpack_aars():
    libs = []
    classes = os.path.join(T, "classes")
    for aar in sorted(os.listdir(os.path.join(T, "aars"))):
        name = aar[:-4]
        out = os.path.join(T, "aar", name)
        with zipfile.ZipFile(os.path.join(T, "aars", aar)) as z:
            if not os.path.isdir(out):
                z.extractall(out)
                for jar in ["classes.jar"] + [n for n in z.namelist() if re.match(r"libs/[^/]+\.jar$", n)]:
                    if os.path.exists(os.path.join(out, jar)):
                        with zipfile.ZipFile(os.path.join(out, jar)) as j:
                            j.extractall(classes, [m for m in j.namelist() if not m.startswith("META-INF/") or m.endswith(".kotlin_module") or m.startswith("META-INF/services/")])
                fix_res(os.path.join(out, "res"))
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
        libs.append((out, package))
    return libs


def fix_res(res):
    """aapt v1 reads neither <id name="x"/> in values files nor android:lStar (not in API 29)."""
    values = os.path.join(res, "values")
    if not os.path.isdir(values):
        return
    for n in os.listdir(values):
        p = os.path.join(values, n)
        text = open(p, encoding="utf-8").read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
        if fixed != text:
            open(p, "w", encoding="utf-8").write(fixed)


def aapt(libs):
    gen, symbols = os.path.join(T, "build-src"), os.path.join(T, "r-txt")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
           "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src/main/res")]
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, "res")):
            cmd += ["-S", os.path.join(out, "res")]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-J", gen, "--output-text-symbols", symbols, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    ids = {}
    for line in open(os.path.join(symbols, "R.txt")):
        kind, typ, name, value = line.rstrip("\n").split(" ", 3)
        ids[(typ, name)] = (kind, value)
    packages = {}
    for out, package in libs:
        rtxt = os.path.join(out, "R.txt")
        types = packages.setdefault(package, {})
        for line in open(rtxt) if os.path.exists(rtxt) else []:
            kind, typ, name, _ = line.rstrip("\n").split(" ", 3)
            if (typ, name) in ids:
                types.setdefault(typ, {})[name] = (kind, ids[(typ, name)][1])
    for package, types in packages.items():
        if not types:
            continue
        lines = [f"package {package};", "", "public final class R {"]
        for typ, entries in sorted(types.items()):
            lines.append(f"  public static final class {typ} {{")
            lines += [f"    public static {kind} {name} = {value};" for name, (kind, value) in entries.items()]
            lines.append("  }")
        lines.append("}")
        d = os.path.join(gen, *package.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def test_config():
    d = os.path.join(T, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    package = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_merged_assets={ASSETS}\n"
                f"android_resource_apk={os.path.join(T, 'resources.ap_')}\nandroid_custom_package={package}\n")


copy_sources()
aapt(unpack_aars())
test_config()
