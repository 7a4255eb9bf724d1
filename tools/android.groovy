// Build step run by gmavenplus at generate-sources: puts each AAR's classes.jar on the classpaths,
// links src/main/res with the libraries' res through Debian's aapt into target/resources.ap_, and
// writes R.java for the app and for every library package, with the app's final ids.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def base = project.basedir
def aarRoot = new File(target, 'aar')
def resRoot = new File(target, 'aar-res')
def gen = new File(target, 'generated-sources/r')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'aar'
handler.language = 'java'

def unzip = { File zip, File into ->
    if (new File(into, '.done').exists()) return
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def out = new File(into, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
    new File(into, '.done').text = ''
}

def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (a.file.name.endsWith('.aar')) unzip(a.file, dir)
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    if (a.scope in ['compile', 'runtime', 'provided']) libs << dir
}

// aapt v1 reads an older resource format than the libraries are written in: copy their res with
// the rewrites it needs, leaving out folders for API levels above the framework it links against.
def tooNew = { String name -> (name =~ /-v(\d+)/).with { it.find() && (it.group(1) as int) > 29 } }
def ids = new TreeSet<String>()
def collectIds = { File res ->
    res.eachFileRecurse { f -> if (f.name.endsWith('.xml')) (f.text =~ /@\+id\/([\w.]+)/).each { ids << it[1] } }
}
collectIds(new File(base, 'src/main/res'))
def libRes = []
def fractions = new TreeSet<String>()
libs.each { dir ->
    if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values'))
            (f.text =~ /<dimen\s+name="([^"]+)"\s*>[\d.]+%<\/dimen>/).each { fractions << it[1] }
    }
}
libs.each { dir ->
    def res = new File(dir, 'res')
    if (!res.isDirectory() || !res.list()) return
    def out = new File(resRoot, dir.name)
    if (!new File(out, '.done').exists()) {
        res.eachDir { folder ->
            if (tooNew(folder.name)) return
            folder.eachFile { f ->
                def to = new File(out, "${folder.name}/${f.name}")
                to.parentFile.mkdirs()
                if (f.name.endsWith('.xml')) {
                    def text = f.getText('UTF-8')
                    if (folder.name.startsWith('values')) {
                        text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                                .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                                .replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                                .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                                .replaceAll(/<dimen\s+name="([^"]+)"\s*>([\d.]+%)<\/dimen>/, '<item name="$1" type="fraction">$2</item>')
                    }
                    fractions.each { text = text.replace("@dimen/$it\"", "@fraction/$it\"").replace("@dimen/$it<", "@fraction/$it<") }
                    to.setText(text, 'UTF-8')
                } else {
                    to.bytes = f.bytes
                }
            }
        }
        new File(out, '.done').text = ''
    }
    collectIds(out)
    libRes << out
}
def idsRes = new File(target, 'ids-res/values')
idsRes.mkdirs()
new File(idsRes, 'ids.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        ids.collect { "    <item type=\"id\" name=\"$it\"/>" }.join('\n') + '\n</resources>\n', 'UTF-8')

new File(target, 'tmp').mkdirs()
gen.deleteDir()
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'],
           '-J', gen.path, '-F', new File(target, 'resources.ap_').path,
           '--output-text-symbols', target.path,
           '-S', new File(base, 'src/main/res').path, '-S', idsRes.parentFile.path]
libRes.each { cmd += ['-S', it.path] }
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// R classes for the library packages: the names from each library's R.txt, the ids from the app's.
def appIds = [:]
new File(target, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) appIds["${m[0][2]} ${m[0][3]}"] = [m[0][1], m[0][4]]
}
def packageOf = { File manifest -> (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } }
def appPackage = packageOf(new File(base, 'src/main/AndroidManifest.xml'))
def byPackage = [:].withDefault { new TreeMap<String, TreeSet<String>>() }
libs.each { dir ->
    def rtxt = new File(dir, 'R.txt')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (!rtxt.exists() || !manifest.exists()) return
    def pkg = packageOf(manifest)
    if (!pkg || pkg == appPackage) return
    rtxt.eachLine { line ->
        def m = line =~ /^int(?:\[\])? (\w+) (\w+) /
        if (m && appIds["${m[0][1]} ${m[0][2]}"]) byPackage[pkg].computeIfAbsent(m[0][1]) { new TreeSet<String>() } << m[0][2]
    }
}
byPackage.each { pkg, types ->
    def out = new File(gen, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.withWriter('UTF-8') { w ->
        w << "package $pkg;\n\npublic final class R {\n"
        types.each { type, names ->
            w << "    public static final class $type {\n"
            names.each { name ->
                def (kind, value) = appIds["$type $name"]
                w << (kind == 'int' ? "        public static final int $name = $value;\n"
                        : "        public static final int[] $name = $value;\n")
            }
            w << "    }\n"
        }
        w << "}\n"
    }
}
project.addCompileSourceRoot(gen.path)

// Robolectric reads the packaged resources (binary mode) through this file on the test classpath.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${new File(target, 'resources.ap_').path}
android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_resources=${new File(base, 'src/main/res').path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_custom_package=$appPackage
"""
