package com.zaltebex.drawstory.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * Each float as 4 big-endian bytes, the layout DrawData.deserialize reads back.
     */
    public static byte[] floatArrayList2ByteArray(ArrayList<Float> floats) {
        ByteBuffer buffer = ByteBuffer.allocate(floats.size() * 4);
        for (Float f : floats) {
            buffer.putFloat(f);
        }
        return buffer.array();
    }

    /**
     * Splits list into consecutive lists of at most batchSize items, in order.
     */
    public static <T> List<List<T>> listToBatches(List<T> list, int batchSize) {
        List<List<T>> batches = new ArrayList<>();
        for (int i = 0; i < list.size(); i += batchSize) {
            batches.add(new ArrayList<>(list.subList(i, Math.min(i + batchSize, list.size()))));
        }
        return batches;
    }
}
