#!/usr/bin/env python3
"""Copies an AAR's res/ folder ($1) to $2 in the form Debian's aapt (aapt1) reads: <id> tags become
<item type="id">, an attribute that a declare-styleable names twice is kept once, and a framework
attribute is named there without a format of its own. android:lStar (API 31) is not in framework-res
29: it becomes the local attribute android_lStar, which keeps the styleable index that core reads."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
shutil.copytree(src, dst)
for folder in os.listdir(dst):
    if not folder.startswith('values'):
        continue
    for name in os.listdir(os.path.join(dst, folder)):
        path = os.path.join(dst, folder, name)
        text = open(path, encoding='utf-8').read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        def dedupe(m):
            seen, out = set(), []
            for line in m.group(0).split('\n'):
                a = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
                if a and (a.group(1) in seen):
                    continue
                if a:
                    seen.add(a.group(1))
                    if a.group(1).startswith('android:'):
                        line = re.sub(r'\s*format="[^"]*"', '', line)
                out.append(line)
            return '\n'.join(out)
        text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
        if '"android:lStar"' in text:
            text = text.replace('"android:lStar"', '"android_lStar"')
            text = re.sub(r'(<resources[^>]*>)', r'\1<attr format="float" name="android_lStar"/>', text, 1)
        open(path, 'w', encoding='utf-8').write(text)
