package com.alroto.adMyb;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * One fixed-size little-endian record: holderId (8 bytes), state and adUnitIndex (4 each), then, if
 * state is set, x, y, w, h and templateId (4 each), 36 bytes in all.
 */
public class NativeAdState {
    public long holderId;
    public boolean state;
    public int adUnitIndex;
    public RectData rect;
    public int templateId;

    // raw parse (không cần template map)
    public NativeAdState(ByteBuffer buffer, int recordSize) {

        int startPos = buffer.position();

        holderId = buffer.getLong();
        state = (buffer.getInt() != 0);

        adUnitIndex = buffer.getInt();

        // Without state, rect stays null and templateId 0.
        if (state) {
            int x = buffer.getInt();
            int y = buffer.getInt();
            int w = buffer.getInt();
            int h = buffer.getInt();

            rect = new RectData(x, y, w, h);
            templateId = buffer.getInt();

            // align to recordSize
            ((Buffer) buffer).position(startPos + recordSize);
        } else {
            ((Buffer) buffer).position(startPos + recordSize);
        }
    }

    public static List<NativeAdState> parseArray(byte[] data, int recordSize) {

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // A trailing partial record is dropped: 100 bytes with recordSize 36 give 2 records.
        // recordSize 0 throws.
        int total = data.length / recordSize;

        List<NativeAdState> result = new ArrayList<>(total);

        for (int i = 0; i < total; i++) {
            result.add(new NativeAdState(buffer, recordSize));
        }

        return result;
    }
}
