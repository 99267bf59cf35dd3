/*
 * Finds the channel JSON in an APK by working back from the end of the file. It locates the
 * end-of-central-directory record, follows its central directory offset back to the signing block
 * footer and checks the magic. It then scans the block's ID-value pairs for the channel ID. read
 * turns the matched value into a ChannelInfo and keeps the channel key apart from the other keys.
 */
package com.sh.sdk.shareinstall.helper.reader;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel from the APK Signing Block (v2 scheme), which sits just before the ZIP central
 * directory: [size][ID-value pairs][size]["APK Sig Block 42"], all little-endian.
 */
public final class ChannelInfoReader {
    /**
     * ID of the pair whose value is the channel JSON.
     */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final long MAGIC_LO = 0x20676953204b5041L;
    /**
     * The two little-endian halves of the closing magic, compared with footer bytes 8 and 16.
     */
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    /**
     * null when the file, the signing block or the channel ID is missing or unreadable.
     */
    public static ChannelInfo read(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        RandomAccessFile apk = null;
        try {
            apk = new RandomAccessFile(file, "r");
            String json = findChannelValue(apk);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> extraInfo = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"channel".equals(key)) {
                    extraInfo.put(key, object.optString(key));
                }
            }
            return new ChannelInfo(object.optString("channel"), extraInfo);
        } catch (Exception e) {
            return null;
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String findChannelValue(RandomAccessFile apk) throws IOException {
        // The end-of-central-directory record is the last 22 bytes plus a comment of at most 64 KB.
        long fileSize = apk.length();
        if (fileSize < EOCD_SIZE) {
            return null;
        }
        // At most 22 + 65535 bytes; smaller files are read whole.
        int tailSize = (int) Math.min(fileSize, EOCD_SIZE + 0xFFFF);
        ByteBuffer tail = readAt(apk, fileSize - tailSize, tailSize);
        long centralDirOffset = -1;
        // Scans backwards from the last possible start. A record counts only when its comment
        // length equals the bytes after it; with no comment, the first try at tailSize - 22
        // matches with length 0.
        for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_SIZE - i) {
                // The offset at record byte 16 is unsigned 32-bit, hence the mask.
                centralDirOffset = tail.getInt(i + 16) & 0xFFFFFFFFL;
                break;
            }
        }
        // The smallest block, two 8-byte size fields and the 16-byte magic, needs 32 bytes before
        // the directory.
        if (centralDirOffset < 32) {
            return null;
        }
        ByteBuffer footer = readAt(apk, centralDirOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            return null;
        }
        // The size counts all but its own leading 8 bytes.
        long blockSize = footer.getLong(0);
        if (blockSize < 24 || blockSize + 8 > centralDirOffset) {
            return null;
        }
        // Pairs start after the leading size field and end before the 24-byte footer; e.g. 100
        // bytes of pairs give blockSize 124, so they are read from offset - 124 for 100 bytes.
        ByteBuffer pairs = readAt(apk, centralDirOffset - blockSize, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            // Each pair is an 8-byte length that covers the 4-byte ID and the value; a length that
            // overruns the block means a corrupt block.
            if (length < 4 || length - 4 > pairs.remaining()) {
                return null;
            }
            byte[] value = new byte[(int) (length - 4)];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, Charset.forName("UTF-8"));
            }
        }
        return null;
    }

    private static ByteBuffer readAt(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
