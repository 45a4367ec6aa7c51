#!/usr/bin/env python3
"""The Android part of the Maven build, run by exec-maven-plugin in generate-sources.

- links the sources that enter the build into target/src-main (build/left-out.txt lists the rest);
- unpacks the classes of every AAR dependency (target/aar, copied there by maven-dependency-plugin)
  into target/classes, so that the compilers and the tests see them; android-crop's support-library
  references are renamed to androidx, as Jetifier would;
- relocates the Kotlin Android Extensions compiler plugin to the unshaded compiler that
  kotlin-maven-plugin runs;
- merges into the app's manifest what the libraries' manifests add (components, permissions),
  as Android's build does, into target/AndroidManifest.xml;
- makes the resource apk (target/resources.ap_) with Debian's aapt from src/main/res, the toolkit's
  resources and the libraries' resources (normalised where aapt v1 rejects aapt2-era files), and the
  R classes of the app, the toolkit and every library (each library's R only with its own symbols).
Usage: python3 build/android.py FRAMEWORK_RES_APK BUILD_DIR LEFT_OUT_LIST
"""
import io
import os
import re
import shutil
import struct
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = sys.argv[1]
TARGET = sys.argv[2]
LEFT_OUT = sys.argv[3]
FRAMEWORK_API = 29
# res folder -> package of its R
OWN_RES = [('src/main/res', 'com.zenderio.mia'),
           ('src/toolkit/ui/res', 'com.zenderio.toolkit.ui'),
           ('src/toolkit/legacy/res', 'com.zenderio.toolkit.legacy')]
# R classes the tree already holds (src/main/java/androidx/...): no second class of the same name
TREE_R = {'androidx.browser', 'androidx.lifecycle.runtime'}
JETIFY = {'android-crop': [(b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment'),
                           (b'android/support/annotation/', b'androidx/annotation/')]}
RELOCATE = [(b'org/jetbrains/kotlin/com/intellij/', b'com/intellij/'),
            (b'org.jetbrains.kotlin.com.intellij.', b'com.intellij.')]
CP_SIZES = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}


def remap_class(data, mapping):
    """Renames class references in a class file's constant pool."""
    count = struct.unpack('>H', data[8:10])[0]
    out = bytearray(data[:10])
    i, k = 10, 1
    while k < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in mapping:
                text = text.replace(old, new)
            out += b'\x01' + struct.pack('>H', len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + CP_SIZES[tag]]
            i += CP_SIZES[tag]
            k += tag in (5, 6)
        k += 1
    return bytes(out + data[i:])


def copy_jar(jar, mapping, write):
    for entry in jar.infolist():
        if entry.is_dir() or re.match(r'META-INF/.*\.(SF|RSA|DSA|MF)$', entry.filename):
            continue
        data = jar.read(entry)
        name = entry.filename
        if mapping:
            for old, new in mapping:
                name = name.replace(old.decode(), new.decode())
            if name.endswith('.class'):
                data = remap_class(data, mapping)
        write(name, data)


def unpack_classes(aars):
    classes = os.path.join(TARGET, 'classes')
    stamp = os.path.join(TARGET, 'aar', '.unpacked')
    listing = '\n'.join(aars)
    if os.path.exists(stamp) and open(stamp).read() == listing and os.path.isdir(classes):
        return

    def write(name, data):
        path = os.path.join(classes, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
    for aar in aars:
        mapping = next((m for key, m in JETIFY.items() if os.path.basename(aar).startswith(key)), None)
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    copy_jar(zipfile.ZipFile(io.BytesIO(z.read(name))), mapping, write)
    open(stamp, 'w').write(listing)


def relocate_plugin():
    src = os.path.join(TARGET, 'tools', 'kotlin-android-extensions.jar')
    dst = os.path.join(TARGET, 'tools', 'kotlin-android-extensions-relocated.jar')
    if os.path.exists(dst) and os.path.getmtime(dst) >= os.path.getmtime(src):
        return
    with zipfile.ZipFile(src) as z, zipfile.ZipFile(dst, 'w', zipfile.ZIP_DEFLATED) as out:
        copy_jar(z, RELOCATE, out.writestr)


def normalise_values(text, macros):
    text = re.sub(r'<id(\s)', r'<item type="id"\1', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<macro\s+name="[^"]*">[^<]*</macro>\s*', '', text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<attr format="\w+" (name="android:)', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def dedupe(block):
        seen = set()

        def keep(attr):
            if attr.group(1) in seen:
                return ''
            seen.add(attr.group(1))
            return attr.group(0)
        return re.sub(r'\s*<attr\b[^>]*\bname="([^"]+)"[^>]*/>', keep, block.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def unpack_res(aar, dest):
    """Extracts a library's res folder as aapt v1 takes it; returns its package name."""
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return package, None
        macros = {}
        for n in names:
            if n.endswith('.xml') and '/values' in n:
                for name, value in re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', z.read(n).decode()):
                    macros[name] = value.strip()
        for n in names:
            folder = n.split('/')[1]
            level = re.search(r'-v(\d+)(-|$)', folder)
            if level and int(level.group(1)) > FRAMEWORK_API:
                continue
            data = z.read(n)
            if n.endswith('.xml'):
                data = normalise_values(data.decode(), macros).encode()
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)
        symbols = None
        if 'R.txt' in z.namelist():
            symbols = {tuple(line.split()[1:3]) for line in z.read('R.txt').decode().splitlines() if line.strip()}
        return package, symbols


def write_r(package, lines, symbols=None):
    types = {}
    values = {}
    for line in lines:
        kind, typ, name, value = line.split(' ', 3)
        values[(typ, name)] = (kind, value)
    if symbols is not None:
        # an index of a framework attr newer than aapt's framework (android:lStar) reads the
        # library's own attr of the same name
        for typ, name in symbols - values.keys():
            if typ == 'styleable' and (typ, name.replace('_android_', '_')) in values:
                values[(typ, name)] = values[(typ, name.replace('_android_', '_'))]
    for (typ, name), (kind, value) in values.items():
        if symbols is not None and (typ, name) not in symbols:
            continue
        decl = 'int[]' if kind == 'int[]' else 'int'
        types.setdefault(typ, []).append(f'    public static final {decl} {name} = {value};')
    body = ''.join(f'  public static final class {typ} {{\n' + '\n'.join(fields) + '\n  }\n'
                   for typ, fields in sorted(types.items()))
    path = os.path.join(TARGET, 'generated-sources', 'r', *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'


def merge_manifest(aars):
    """The app's manifest with the libraries' components and permissions; the app's own win."""
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', TOOLS)
    tree = ET.parse(os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
    root = tree.getroot()
    package = root.get('package')
    app = root.find('application')

    def name(e):
        return e.get(f'{{{ANDROID}}}name')
    have = {(e.tag, name(e)): e for e in app}
    permissions = {name(e) for e in root.findall('uses-permission')}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            lib = ET.fromstring(z.read('AndroidManifest.xml').replace(b'${applicationId}', package.encode()))
        for e in lib.findall('uses-permission'):
            if name(e) not in permissions:
                permissions.add(name(e))
                root.insert(list(root).index(app), e)
        for e in lib.find('application') if lib.find('application') is not None else []:
            if e.get(f'{{{TOOLS}}}node') == 'remove':
                continue
            key = (e.tag, name(e))
            if key not in have:
                app.append(e)
                have[key] = e
            else:  # the same component: it gathers the children each library gives it
                children = {(c.tag, name(c)) for c in have[key]}
                have[key].extend(c for c in e if (c.tag, name(c)) not in children)
    for e in root.iter():
        for attribute in [a for a in e.attrib if a.startswith(f'{{{TOOLS}}}')]:
            del e.attrib[attribute]
    tree.write(os.path.join(TARGET, 'AndroidManifest.xml'), encoding='utf-8', xml_declaration=True)


def resources(aars):
    lib_root = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(lib_root, ignore_errors=True)
    libs = []
    for aar in aars:
        dest = os.path.join(lib_root, os.path.splitext(os.path.basename(aar))[0])
        package, symbols = unpack_res(aar, dest)
        libs.append((package, symbols, os.path.join(dest, 'res')))
    res_dirs = [os.path.join(ROOT, d) for d, _ in OWN_RES if os.path.isdir(os.path.join(ROOT, d))]
    res_dirs += [d for _, _, d in libs if os.path.isdir(d)]
    gen = os.path.join(TARGET, 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    merge_manifest(aars)
    command = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(TARGET, 'AndroidManifest.xml'),
               '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'), '-J', gen, '--output-text-symbols', gen]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        command += ['-A', os.path.join(ROOT, 'src/main/assets')]
    for d in res_dirs:
        command += ['-S', d]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit('aapt failed:\n' + result.stderr)
    lines = [line for line in open(os.path.join(gen, 'R.txt')).read().splitlines() if line.strip()]
    shutil.rmtree(os.path.join(TARGET, 'generated-sources', 'r'), ignore_errors=True)
    for _, package in OWN_RES:
        write_r(package, lines)
    done = {p for _, p in OWN_RES} | TREE_R
    for package, symbols, _ in libs:
        if package not in done:
            done.add(package)
            write_r(package, lines, symbols)


def link_sources():
    left_out = [line.strip() for line in open(os.path.join(ROOT, LEFT_OUT))
                if line.strip() and not line.startswith('#')]
    dest = os.path.join(TARGET, 'src-main')
    shutil.rmtree(dest, ignore_errors=True)
    base = os.path.join(ROOT, 'src', 'main', 'java')
    for folder, _, files in os.walk(base):
        for name in files:
            rel = os.path.relpath(os.path.join(folder, name), base)
            if any(rel == p or rel.startswith(p.rstrip('/') + '/') for p in left_out):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(folder, name), os.path.join(dest, rel))


def main():
    aar_dir = os.path.join(TARGET, 'aar')
    aars = sorted(os.path.join(aar_dir, n) for n in os.listdir(aar_dir) if n.endswith('.aar'))
    link_sources()
    unpack_classes(aars)
    relocate_plugin()
    resources(aars)


main()
