#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR libraries, puts their classes on the
class path (target/classes), rewrites a copy of their resources for Debian's aapt 1, links them with
the project's own resources into target/resources.ap_ and R.java, and writes Robolectric's test_config."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, "target")
aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
own_res = os.path.join(base, "src", "main", "res")
framework = "/usr/share/android-framework-res/framework-res.apk"

def newest(paths):
    t = 0
    for p in paths:
        for root, _, files in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            for f in files:
                t = max(t, os.path.getmtime(os.path.join(root, f)))
    return t

if os.path.exists(apk) and os.path.isdir(gen) and newest([own_res, manifest, os.path.join(base, "pom.xml"), __file__]) < os.path.getmtime(apk):
    sys.exit(0)

def rewrite(text, macros):
    text = re.sub(r"<id name=([^>]*?)/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<id name=([^>]*?)>(.*?)</id>", r'<item type="id" name=\1>\2</item>', text, flags=re.S)
    text = re.sub(r"<macro name=\"[^\"]+\">.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r"<dimen name=(\"[^\"]+\")>([^<]*%)</dimen>", r'<item name=\1 type="dimen" format="fraction">\2</item>', text)
    def styleable(m):
        return re.sub(r"<attr ([^>]*?)name=\"android:([^\"]+)\"([^>]*)>",
                      lambda a: "<attr name=\"android:%s\"%s>" % (a.group(2), re.sub(r"\s*format=\"[^\"]*\"", "", " " + a.group(1).strip() + a.group(3)).rstrip()),
                      m.group(0))
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    text = re.sub(r"<attr name=\"android:lStar\"\s*/>", "", text)
    text = re.sub(r"\sandroid:lStar=\"[^\"]*\"", "", text)
    return text

def too_new(folder):
    m = re.search(r"-v(\d+)", folder)
    return m is not None and int(m.group(1)) >= 30

packages, res_dirs = [], []
shutil.rmtree(os.path.join(target, "aar"), ignore_errors=True)
os.makedirs(classes, exist_ok=True)
for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, "aar", name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for e in j.namelist():
                    if e.endswith(".class") or e.endswith(".kotlin_module"):
                        j.extract(e, classes)
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
    res = os.path.join(out, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    packages.append(pkg)
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r"<macro name=\"([^\"]+)\">(.*?)</macro>", open(f, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    fixed = os.path.join(target, "aar-res", name)
    shutil.rmtree(fixed, ignore_errors=True)
    for folder in os.listdir(res):
        if too_new(folder):
            continue
        for f in os.listdir(os.path.join(res, folder)):
            src, dst = os.path.join(res, folder, f), os.path.join(fixed, folder, f)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            if f.endswith(".xml"):
                open(dst, "w", encoding="utf-8").write(rewrite(open(src, encoding="utf-8").read(), macros))
            else:
                shutil.copy(src, dst)
    res_dirs.append(fixed)

# Chart.js from its webjar, as the raw resource that mobilechart.kt opens.
raw_res = os.path.join(target, "generated-res")
for js in glob.glob(os.path.join(target, "webjars", "**", "chart.umd.min.js"), recursive=True):
    os.makedirs(os.path.join(raw_res, "raw"), exist_ok=True)
    shutil.copy(js, os.path.join(raw_res, "raw", "chart_umd_min_js_4_5_1.js"))

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", own_res, "-S", raw_res]
for d in res_dirs:
    cmd += ["-S", d]
# AAR assets (pdfbox-android's fonts, glyph lists and cmaps) go into the resource APK as in the app.
for d in sorted(glob.glob(os.path.join(target, "aar", "*", "assets"))):
    cmd += ["-A", d]
cmd += ["-I", framework, "--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
    text = open(r, encoding="utf-8").read()
    m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
    if m and "ColorStateListItem_android_lStar" not in text:
        text = text.replace(m.group(0), m.group(0) + "\n        public static %sint ColorStateListItem_android_lStar=%s;" % (m.group(1) or "", m.group(2)))
        open(r, "w", encoding="utf-8").write(text)

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.privora.android\n" % (apk, manifest))
