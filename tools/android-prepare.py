#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (called by pom.xml in the initialize phase).

- copies the sources that are in the build (src/main/java and stubs/java, less build/excluded.txt) to target/sources;
- jetifies the AARs built on the old support library, unpacks every AAR, puts its classes in target/android/aar-classes;
- runs one Debian aapt over the app's res and every AAR's res: R classes for every package, and target/android/resources.ap_;
- writes com/android/tools/test_config.properties for Robolectric;
- generates the kotlinx.android.synthetic replacement from the layouts (stubs/kotlinx-android-synthetic.py).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
ANDROID = os.path.join(TARGET, 'android')
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
JETIFY = ('com.yanzhenjie.album-', 'io.insert-koin.koin-android-viewmodel-', 'io.insert-koin.koin-android-scope-', 'com.yanzhenjie.mediascanner-')
APP_PACKAGES = ['com.dalvator.common', 'com.jinshi.student']


def copy_sources():
    excluded = []
    with open(os.path.join(ROOT, 'build', 'excluded.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                excluded.append(line.rstrip('/'))
    out = os.path.join(TARGET, 'sources')
    shutil.rmtree(out, ignore_errors=True)
    for base in ('src/main/java', 'stubs/java'):
        src = os.path.join(ROOT, base)
        for dirpath, _, files in os.walk(src):
            for name in files:
                path = os.path.join(dirpath, name)
                rel = os.path.relpath(path, src)
                if base == 'src/main/java' and any(rel == e or rel.startswith(e + '/') for e in excluded):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(path, dest)


def fix_res(res):
    """aapt 1 rejects three aapt2-only constructs of the pinned AARs (shared/build-notes.md)."""
    for dirpath, _, files in os.walk(res):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(dirpath, name)
            with open(path, encoding='utf-8') as f:
                text = orig = f.read()
            text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")', r'\1\2', text)
            text = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r'\1', text)
            if os.path.basename(dirpath).startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            if text != orig:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(text)


def unpack_aars():
    aars = os.path.join(ANDROID, 'aars')
    unpacked = os.path.join(ANDROID, 'aar')
    classes = os.path.join(ANDROID, 'aar-classes')
    tools = os.path.join(ANDROID, 'tools')
    stamp = os.path.join(ANDROID, 'aar.stamp')
    names = sorted(n for n in os.listdir(aars) if n.endswith('.aar'))
    if os.path.exists(stamp) and open(stamp).read() == '\n'.join(names):
        return
    shutil.rmtree(unpacked, ignore_errors=True)
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    cp = os.pathsep.join(os.path.join(tools, j) for j in os.listdir(tools) if j.endswith('.jar'))
    for name in names:
        aar = os.path.join(aars, name)
        if name.startswith(JETIFY):
            jetified = os.path.join(ANDROID, 'jetified', name)
            os.makedirs(os.path.dirname(jetified), exist_ok=True)
            subprocess.run(['java', '-cp', cp, os.path.join(ROOT, 'tools', 'Jetify.java'), aar, jetified], check=True)
            aar = jetified
        dest = os.path.join(unpacked, name[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') or entry.endswith('.kotlin_module') or '/services/' in entry:
                            z.extract(entry, classes)
        if os.path.isdir(os.path.join(dest, 'res')):
            fix_res(os.path.join(dest, 'res'))
    with open(stamp, 'w') as f:
        f.write('\n'.join(names))


def manifest_package(path):
    with open(path, encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def run_aapt():
    unpacked = os.path.join(ANDROID, 'aar')
    res_dirs, packages = [], list(APP_PACKAGES)
    for name in sorted(os.listdir(unpacked)):
        d = os.path.join(unpacked, name)
        pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            res_dirs.append(os.path.join(d, 'res'))
        if pkg and pkg not in packages:
            packages.append(pkg)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(ANDROID, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', gen, '-F', apk,
           '-M', manifest, '-I', FRAMEWORK_RES, '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    config = os.path.join(ANDROID, 'test-config', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, manifest_package(manifest)))


def main():
    os.makedirs(ANDROID, exist_ok=True)
    copy_sources()
    unpack_aars()
    run_aapt()
    subprocess.run([sys.executable, os.path.join(ROOT, 'stubs', 'kotlinx-android-synthetic.py'),
                    os.path.join(ROOT, 'src', 'main', 'res'), os.path.join(TARGET, 'generated-sources', 'synthetic'), os.path.join(TARGET, 'sources')],
                   check=True)


if __name__ == '__main__':
    main()
