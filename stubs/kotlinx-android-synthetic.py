#!/usr/bin/env python3
"""Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which cannot run under Maven.

Generates, for every layout in the given res folder, the view properties that the plugin gave:
package kotlinx.android.synthetic.main.<layout> with Activity, Fragment and Dialog receivers, and
package kotlinx.android.synthetic.main.<layout>.view with a View receiver; each looks its view up by id.
Views of <include>d layouts are part of the including layout, as with the plugin. Only the layouts that the sources
import are generated.
Usage: kotlinx-android-synthetic.py <res dir> <output dir> <sources dir>
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
VIEW_PACKAGE = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
                'TextureView': 'android.view', 'WebView': 'android.webkit'}


def view_class(tag):
    if '.' in tag:
        return tag
    return VIEW_PACKAGE.get(tag, 'android.widget') + '.' + tag


def layout_views(res, name, seen=()):
    path = os.path.join(res, 'layout', name + '.xml')
    if not os.path.exists(path) or name in seen:
        return {}
    views = {}

    def visit(node):
        tag = node.tag
        if tag == 'include':
            included = node.get('layout', '').replace('@layout/', '')
            inner = layout_views(res, included, seen + (name,))
            for key, value in inner.items():
                add(key, value)
            vid = node.get(ANDROID + 'id')
            if vid:
                root = ET.parse(os.path.join(res, 'layout', included + '.xml')).getroot()
                add(vid.split('/')[-1], view_class(root.tag) if root.tag != 'merge' else 'android.view.View')
            return
        vid = node.get(ANDROID + 'id')
        if vid and tag not in ('merge', 'fragment', 'requestFocus'):
            add(vid.split('/')[-1], view_class(node.get('class', tag) if tag == 'view' else tag))
        for child in node:
            visit(child)

    def add(key, cls):
        views[key] = cls if views.get(key, cls) == cls else 'android.view.View'

    visit(ET.parse(path).getroot())
    return views


def main():
    res, out, sources = sys.argv[1], sys.argv[2], sys.argv[3]
    shutil.rmtree(out, ignore_errors=True)
    names = set()
    for dirpath, _, files in os.walk(sources):
        for file in files:
            with open(os.path.join(dirpath, file), encoding='utf-8') as f:
                names.update(re.findall(r'import kotlinx\.android\.synthetic\.main\.(\w+)', f.read()))
    for name in sorted(names):
        views = layout_views(res, name)
        if not views:
            continue
        pkg = 'kotlinx.android.synthetic.main.' + name
        lines = ['package %s\n' % pkg, 'import com.dalvator.agencystudent.R\n']
        view_lines = ['package %s.view\n' % pkg, 'import com.dalvator.agencystudent.R\n']
        for vid, cls in sorted(views.items()):
            lines.append('val android.app.Activity.%s: %s get() = findViewById(R.id.%s)' % (vid, cls, vid))
            lines.append('val androidx.fragment.app.Fragment.%s: %s get() = requireView().findViewById(R.id.%s)'
                         % (vid, cls, vid))
            lines.append('val android.app.Dialog.%s: %s get() = findViewById(R.id.%s)' % (vid, cls, vid))
            view_lines.append('val android.view.View.%s: %s get() = findViewById(R.id.%s)' % (vid, cls, vid))
        directory = os.path.join(out, *pkg.split('.'))
        os.makedirs(os.path.join(directory, 'view'), exist_ok=True)
        with open(os.path.join(directory, 'Synthetic.kt'), 'w') as f:
            f.write('\n'.join(lines) + '\n')
        with open(os.path.join(directory, 'view', 'Synthetic.kt'), 'w') as f:
            f.write('\n'.join(view_lines) + '\n')


if __name__ == '__main__':
    main()
