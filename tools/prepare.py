#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs, compiles the resources with
Debian's aapt into the R classes and the resource table that Robolectric loads, and links the
sources that the build takes (src/main/java and stubs/, less build-excluded.txt) into
target/src-main/java and target/src-main/stubs."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# R packages that the code imports besides the manifest's own.
EXTRA_R = ["com.oplus.backuprestore.common", "com.oplus.sauaar", "com.oplus.backuprestore.brand.base",
           "com.oplus.utils.reflect"]


def excluded():
    path = os.path.join(ROOT, sys.argv[1] if len(sys.argv) > 1 else "build-excluded.txt")
    if not os.path.exists(path):
        return set()
    with open(path) as f:
        return {l.split("#")[0].strip() for l in f if l.split("#")[0].strip()}


def link_sources():
    out = os.path.join(T, "src-main")
    shutil.rmtree(out, ignore_errors=True)
    skip = excluded()
    for base in ("src/main/java", "stubs"):
        for dirpath, _, files in os.walk(os.path.join(ROOT, base)):
            for name in files:
                if not name.endswith((".kt", ".java")):
                    continue
                rel = os.path.relpath(os.path.join(dirpath, name), ROOT)
                if rel in skip:
                    continue
                dst = os.path.join(out, os.path.basename(base), os.path.relpath(rel, base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.link(os.path.join(ROOT, rel), dst)


def unpack_aars():
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aar", "*.aar"))):
        dst = os.path.join(T, "aar-x", os.path.basename(aar)[:-4])
        if not os.path.isdir(dst):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dst)
            for jar in [os.path.join(dst, "classes.jar")] + glob.glob(os.path.join(dst, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
            for values in glob.glob(os.path.join(dst, "res", "values*", "*.xml")):
                with open(values, encoding="utf-8") as f:
                    text = f.read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                if fixed != text:
                    with open(values, "w", encoding="utf-8") as f:
                        f.write(fixed)
        manifest = os.path.join(dst, "AndroidManifest.xml")
        if os.path.exists(manifest):
            with open(manifest, encoding="utf-8") as f:
                m = re.search(r'package="([^"]+)"', f.read())
            if m:
                packages.append(m.group(1))
        if os.path.isdir(os.path.join(dst, "res")) and os.listdir(os.path.join(dst, "res")):
            res_dirs.append(os.path.join(dst, "res"))
    return res_dirs, packages


def aapt(res_dirs, packages):
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(ROOT, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(sorted(set(packages + EXTRA_R))),
            "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    with open(manifest, encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    props = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (os.path.join(T, "resources.ap_"), manifest, package))


if __name__ == "__main__":
    link_sources()
    aapt(*unpack_aars())
