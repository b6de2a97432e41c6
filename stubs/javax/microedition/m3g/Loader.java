/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184): reads an M3G file as its specification's file
 * format chapter lays it out (identifier, sections with an Adler32 checksum, one typed object after
 * another, references by object index). It makes the World, Group, Camera, Light, Mesh and
 * Appearance objects and skips the others (geometry and animation are not kept); sections must be
 * uncompressed.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Adler32;

public class Loader {
    private static final byte[] IDENTIFIER = {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    private final byte[] data;
    private int pos = 0;
    /** Object index 0 is the null reference; the header is object 1. */
    private final Vector objects = new Vector();
    private final Vector roots = new Vector();

    private Loader(byte[] data) {
        this.data = data;
        objects.addElement(null);
    }

    /**
     * Returns the root objects of the file: those no other object references.
     */
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        Loader loader = new Loader(bytes.toByteArray());
        loader.readFile();
        Object3D[] roots = new Object3D[loader.roots.size()];
        loader.roots.copyInto(roots);
        return roots;
    }

    private void readFile() throws IOException {
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (data.length <= i || data[i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        pos = IDENTIFIER.length;
        while (pos < data.length) {
            int start = pos;
            int scheme = readByte();
            int total = readInt();
            int length = readInt();
            if (scheme != 0) {
                throw new IOException("compressed sections are not read");
            }
            if (total != 13 + length || start + total > data.length) {
                throw new IOException("bad section length");
            }
            Adler32 adler = new Adler32();
            adler.update(data, start, total - 4);
            int end = start + total - 4;
            while (pos < end) {
                readObject();
            }
            if (pos != end || readInt() != (int) adler.getValue()) {
                throw new IOException("bad section checksum");
            }
        }
    }

    private void readObject() throws IOException {
        int type = readByte();
        int length = readInt();
        int end = pos + length;
        Object3D object = null;
        switch (type) {
            case 0:
                if (readByte() != 1 || readByte() != 0) {
                    throw new IOException("not M3G version 1.0");
                }
                pos = end;
                break;
            case 3:
                Appearance appearance = new Appearance();
                readObject3D(appearance);
                readByte();
                readReference();
                readReference();
                readReference();
                readReference();
                for (int i = readInt(), t = 0; t < i; t++) {
                    appearance.setTexture(t, (Texture2D) readReference());
                }
                object = appearance;
                break;
            case 5:
                Camera camera = new Camera();
                readNode(camera);
                camera.projectionType = readByte();
                if (camera.projectionType == Camera.GENERIC) {
                    pos += 64;
                } else {
                    for (int i = 0; i < 4; i++) {
                        camera.projection[i] = readFloat();
                    }
                }
                object = camera;
                break;
            case 9:
                object = readGroup(new Group());
                break;
            case 12:
                Light light = new Light();
                readNode(light);
                pos += 12;
                light.color = (readByte() << 16) | (readByte() << 8) | readByte();
                readByte();
                light.intensity = readFloat();
                pos += 8;
                object = light;
                break;
            case 14:
                Mesh mesh = new Mesh();
                readNode(mesh);
                readReference();
                mesh.appearances = new Appearance[readInt()];
                for (int i = 0; i < mesh.appearances.length; i++) {
                    readReference();
                    mesh.appearances[i] = (Appearance) readReference();
                }
                object = mesh;
                break;
            case 22:
                World world = (World) readGroup(new World());
                Object3D active = readReference();
                if (active != null) {
                    world.setActiveCamera((Camera) active);
                }
                readReference();
                object = world;
                break;
            default:
                pos = end;
                break;
        }
        if (pos != end) {
            throw new IOException("bad length of object type " + type);
        }
        objects.addElement(object);
        if (object != null) {
            roots.addElement(object);
        }
    }

    private void readObject3D(Object3D object) throws IOException {
        object.userID = readInt();
        for (int i = readInt(); i > 0; i--) {
            readReference();
        }
        for (int i = readInt(); i > 0; i--) {
            readInt();
            pos += readInt();
        }
    }

    private void readNode(Node node) throws IOException {
        readObject3D(node);
        if (readBoolean()) {
            node.setTranslation(readFloat(), readFloat(), readFloat());
            node.setScale(readFloat(), readFloat(), readFloat());
            node.setOrientation(readFloat(), readFloat(), readFloat(), readFloat());
        }
        if (readBoolean()) {
            float[] matrix = new float[16];
            for (int i = 0; i < 16; i++) {
                matrix[i] = readFloat();
            }
            node.transform.set(matrix);
        }
        node.setRenderingEnable(readBoolean());
        readBoolean();
        readByte();
        readInt();
        if (readBoolean()) {
            pos += 2;
            readReference();
            readReference();
        }
    }

    private Group readGroup(Group group) throws IOException {
        readNode(group);
        for (int i = readInt(); i > 0; i--) {
            Node child = (Node) readReference();
            if (child != null) {
                group.addChild(child);
            }
        }
        return group;
    }

    /**
     * Reads an index of an earlier object; the object it names is no longer a root.
     */
    private Object3D readReference() throws IOException {
        int index = readInt();
        if (index < 0 || index >= objects.size()) {
            throw new IOException("reference to a later object: " + index);
        }
        Object3D object = (Object3D) objects.elementAt(index);
        roots.removeElement(object);
        return object;
    }

    private int readByte() throws IOException {
        if (pos >= data.length) {
            throw new IOException("unexpected end of file");
        }
        return data[pos++] & 0xFF;
    }

    private boolean readBoolean() throws IOException {
        return readByte() != 0;
    }

    private int readInt() throws IOException {
        return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
