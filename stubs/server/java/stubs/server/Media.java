// Stand-in for the tutoring backend (part of stubs/server): the files the server hands out itself
// (courseware pages, avatars, replay video, upgrade APK, web pages). Made at start with plain JDK
// code (no AWT): a small PNG writer, an MP4 skeleton and a ZIP.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private Media() {
    }

    /** An RGB picture drawn with filled rectangles and circles, written out as PNG. */
    static final class Picture {
        final int width;
        final int height;
        private final byte[] rgb;

        Picture(int width, int height, int background) {
            this.width = width;
            this.height = height;
            this.rgb = new byte[width * height * 3];
            fillRect(0, 0, width, height, background);
        }

        void fillRect(int x, int y, int w, int h, int colour) {
            int x0 = Math.max(0, x);
            int y0 = Math.max(0, y);
            int x1 = Math.min(width, x + w);
            int y1 = Math.min(height, y + h);
            for (int row = y0; row < y1; row++) {
                for (int col = x0; col < x1; col++) {
                    set(col, row, colour);
                }
            }
        }

        void fillCircle(int cx, int cy, int r, int colour) {
            for (int row = cy - r; row <= cy + r; row++) {
                for (int col = cx - r; col <= cx + r; col++) {
                    int dx = col - cx;
                    int dy = row - cy;
                    if (dx * dx + dy * dy <= r * r && col >= 0 && row >= 0 && col < width && row < height) {
                        set(col, row, colour);
                    }
                }
            }
        }

        /** Draws a number as seven-segment digits; the digit cell is size x 2*size. */
        void drawNumber(int number, int x, int y, int size, int colour) {
            String digits = Integer.toString(number);
            int stroke = Math.max(2, size / 6);
            for (int i = 0; i < digits.length(); i++) {
                drawDigit(digits.charAt(i) - '0', x + i * (size + size / 2), y, size, stroke, colour);
            }
        }

        // Segments a..g as bits 0..6: top, upper right, lower right, bottom, lower left, upper left, middle.
        private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

        private void drawDigit(int digit, int x, int y, int size, int stroke, int colour) {
            int s = SEGMENTS[digit];
            if ((s & 0x01) != 0) fillRect(x, y, size, stroke, colour);
            if ((s & 0x02) != 0) fillRect(x + size - stroke, y, stroke, size, colour);
            if ((s & 0x04) != 0) fillRect(x + size - stroke, y + size, stroke, size, colour);
            if ((s & 0x08) != 0) fillRect(x, y + 2 * size - stroke, size, stroke, colour);
            if ((s & 0x10) != 0) fillRect(x, y + size, stroke, size, colour);
            if ((s & 0x20) != 0) fillRect(x, y, stroke, size, colour);
            if ((s & 0x40) != 0) fillRect(x, y + size - stroke / 2, size, stroke, colour);
        }

        private void set(int x, int y, int colour) {
            int i = (y * width + x) * 3;
            rgb[i] = (byte) (colour >> 16);
            rgb[i + 1] = (byte) (colour >> 8);
            rgb[i + 2] = (byte) colour;
        }

        byte[] toPng() {
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DeflaterOutputStream deflate = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_SPEED));
                for (int row = 0; row < height; row++) {
                    deflate.write(0); // filter type: none
                    deflate.write(rgb, row * width * 3, width * 3);
                }
                deflate.finish();

                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream ihdr = new DataOutputStream(header);
                ihdr.writeInt(width);
                ihdr.writeInt(height);
                ihdr.writeByte(8); // bit depth
                ihdr.writeByte(2); // colour type: RGB
                ihdr.writeByte(0);
                ihdr.writeByte(0);
                ihdr.writeByte(0);

                ByteArrayOutputStream png = new ByteArrayOutputStream();
                png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                writeChunk(png, "IHDR", header.toByteArray());
                writeChunk(png, "IDAT", raw.toByteArray());
                writeChunk(png, "IEND", new byte[0]);
                return png.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void writeChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
            DataOutputStream out = new DataOutputStream(png);
            byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
            out.writeInt(data.length);
            out.write(typeBytes);
            out.write(data);
            CRC32 crc = new CRC32();
            crc.update(typeBytes);
            crc.update(data);
            out.writeInt((int) crc.getValue());
        }
    }

    static final int PAGE_WIDTH = 960;
    static final int PAGE_HEIGHT = 540;

    /** A courseware page: white sheet, a header band in the material's colour, grey text lines, the page number. */
    static byte[] coursewarePage(int colour, int page) {
        Picture p = new Picture(PAGE_WIDTH, PAGE_HEIGHT, 0xFFFFFF);
        p.fillRect(0, 0, PAGE_WIDTH, 72, colour);
        p.drawNumber(page, 40, 120, 60, 0x333333);
        for (int line = 0; line < 5; line++) {
            p.fillRect(200, 140 + line * 60, 640 - line * 70, 18, 0xC8C8C8);
        }
        return p.toPng();
    }

    /** A user's picture: a filled circle in a colour taken from the user id. */
    static byte[] avatar(String userId) {
        int colour = 0x3060A0 + (Math.abs(userId.hashCode()) % 0x60) * 0x010101;
        Picture p = new Picture(120, 120, 0xF0F0F0);
        p.fillCircle(60, 60, 56, colour);
        return p.toPng();
    }

    /** A banner image for the home tips of the remote config. */
    static byte[] banner(int colour) {
        Picture p = new Picture(640, 200, colour);
        p.fillRect(24, 24, 200, 152, 0xFFFFFF);
        return p.toPng();
    }

    /**
     * Replay placeholder: a valid MP4 header (ftyp + moov/mvhd with the class duration) and no
     * tracks. No decoder runs on this host, so there is nothing to show but the length.
     */
    static byte[] replayVideo(int durationSeconds) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(24);
            out.writeBytes("ftyp");
            out.writeBytes("isom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeBytes("mp41");

            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, flags
            out.writeInt(0); // creation time
            out.writeInt(0); // modification time
            out.writeInt(1000); // timescale
            out.writeInt(durationSeconds * 1000);
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]); // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]); // pre-defined
            out.writeInt(1); // next track id
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Upgrade placeholder: an APK is a ZIP; this one holds only a note about what it is. */
    static byte[] upgradeApk(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder upgrade package " + version + " served by the stand-in server.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] webPage(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the size of a PNG or JPEG image from its header; null when it is neither. */
    static int[] imageSize(byte[] data) {
        if (data.length > 24 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return new int[]{readInt(data, 16), readInt(data, 20)};
        }
        if (data.length > 4 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            int i = 2;
            while (i + 9 < data.length) {
                if ((data[i] & 0xFF) != 0xFF) {
                    i++;
                    continue;
                }
                int marker = data[i + 1] & 0xFF;
                int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
                boolean startOfFrame = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
                if (startOfFrame) {
                    int height = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
                    int width = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
                    return new int[]{width, height};
                }
                i += 2 + length;
            }
        }
        return null;
    }

    private static int readInt(byte[] data, int at) {
        return ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16) | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
    }

    static String md5(byte[] data) {
        return hex(digest("MD5", data));
    }

    static String sha256(String text) {
        return hex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
