#!/usr/bin/env python3
"""Finds the files of the tree that compile today and writes them into pom.xml's compiler <includes>.

usage: python3 .ci/compile-set.py [--check]
It builds the R classes and unpacks the AARs in /tmp/compile-set (Maven), then compiles every file of
src/main/java and stubs/lib with javac, drops each file that has an error, and compiles again, until what
is left compiles whole (a closed set: nothing in it needs a dropped file). The set goes between the
BEGIN/END compile-set markers of pom.xml, a directory as dir/*.java where all its files are in.
--check only prints the counts.
"""
import collections, glob, os, re, subprocess, sys

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = '/tmp/compile-set'
ROOTS = [os.path.join(TOP, 'src/main/java'), os.path.join(TOP, 'stubs/lib')]
ERR = re.compile(r'^(/\S+?\.java):\d+: error: ')


def run(cmd, **kw):
    return subprocess.run(cmd, cwd=TOP, capture_output=True, text=True, **kw)


def main():
    r = run(['mvn', '-B', '-q', 'generate-sources', 'dependency:build-classpath', '-Dbuild.dir=' + OUT,
             '-Dmdep.outputFile=' + OUT + '/cp.txt', '-Dmdep.includeScope=compile'])
    if r.returncode:
        sys.exit(r.stdout + r.stderr)
    cp = OUT + '/classes:' + open(OUT + '/cp.txt').read().strip()
    rfiles = glob.glob(OUT + '/generated-sources/r/**/*.java', recursive=True)
    files = set(p for root in ROOTS for p in glob.glob(root + '/**/*.java', recursive=True))
    os.makedirs(OUT + '/empty', exist_ok=True)
    while True:
        with open(OUT + '/files.txt', 'w') as f:
            f.write('\n'.join(sorted(files) + rfiles))
        r = run(['javac', '-d', OUT + '/out', '-cp', cp, '-sourcepath', OUT + '/empty', '-proc:none', '-nowarn',
                 '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000', '@' + OUT + '/files.txt'])
        bad = set(m.group(1) for m in map(ERR.match, r.stderr.splitlines()) if m)
        print(f'{len(files)} files, {len(bad)} with errors', flush=True)
        if r.returncode == 0 or not bad & files:
            if r.returncode:
                sys.exit(r.stderr[-3000:])
            break
        files -= bad
    if '--check' in sys.argv:
        return
    lines = []
    for root in ROOTS:
        bydir = collections.defaultdict(list)
        for p in files:
            if p.startswith(root + '/'):
                bydir[os.path.dirname(os.path.relpath(p, root))].append(os.path.relpath(p, root))
        for d in sorted(bydir):
            alld = glob.glob(os.path.join(root, d, '*.java'))
            if len(alld) == len(bydir[d]):
                lines.append(f'{d}/*.java')
            else:
                lines.extend(sorted(bydir[d]))
    pom = open(os.path.join(TOP, 'pom.xml')).read()
    new = '\n'.join(f'            <include>{l}</include>' for l in lines)
    pom = re.sub(r'(<!-- BEGIN compile-set -->\n).*?(\s*<!-- END compile-set -->)',
                 lambda m: m.group(1) + new + m.group(2), pom, flags=re.S)
    open(os.path.join(TOP, 'pom.xml'), 'w').write(pom)
    print(f'{len(files)} files in the build')


if __name__ == '__main__':
    main()
