/*
 * Holds an ordered list of drawing actions, replays them onto a white bitmap, and converts the
 * stroke actions to and from a compact gzip-compressed binary format. serialize() gathers each
 * distinct stroke width and colour into lookup tables. It then writes an 8-byte header (3-byte
 * signature, version, width count, colour count, 2-byte stroke count), the width table at 4 bytes
 * per entry, the colour table at 3 bytes per entry, and each stroke as a 4-byte header followed by
 * its points. deserialize() reverses this, checking lengths and indices as it goes. It appends the
 * rebuilt strokes to the same actions list that bitmapWithSize() draws, and isValid() reports
 * whether that parse succeeded.
 */
package com.zaltebex.drawstory.views.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zaltebex.drawstory.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DrawData {
    /**
     * Both serialize() and deserialize() branch on this flag, so data written with one setting can
     * only be read back with the same setting.
     */
    private static final Boolean USE_GZIP_COMPRESSION = true;
    /**
     * Written into the header as one byte; deserialize() accepts 1 (two floats per point, force
     * fixed at 1.0) and 2 (one packed int per point), and serialize() always writes points in the
     * packed 4-byte form that version 2 reads.
     */
    private static final int SERIALISATION_VERSION = 2;

    /**
     * Starts false and is changed only by deserialize(), so an instance filled through
     * addDrawAction() alone still reports false.
     */
    private boolean isValid = false;
    /**
     * Also handed out live by getActions(), so callers share and can change this list;
     * bitmapWithSize() draws it in list order.
     */
    ArrayList<DrawAction> actions = new ArrayList<>();

    public void addDrawAction(DrawAction action){
        actions.add(action);
    }

    /**
     * Called by DrawingCanvas.undo(); drops the most recently added action and does nothing on an
     * empty list.
     */
    public void removeLastDrawAction(){
        if (actions.size()>0) {
            int last = actions.size() - 1;
            actions.remove(last);
        }
    }

    /**
     * Builds a new w×h ARGB bitmap, fills it white, then replays every action in list order so
     * later strokes paint over earlier ones; sx, sy and applyForce are passed unchanged to each
     * action.
     */
    public Bitmap bitmapWithSize(int w, int h, float sx, float sy, boolean applyForce){
        Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(canvasBitmap);
        Paint canvasPaint = new Paint();
        canvasPaint.setColor(Color.WHITE);
        canvasPaint.setStyle(Paint.Style.FILL);
        drawCanvas.drawRect(new Rect(0, 0, w, h), canvasPaint);

        for (DrawAction action : actions ) {
            action.drawActionToCanvas(drawCanvas, sx, sy, applyForce);
        }
        return canvasBitmap;
    }

    public boolean isValid() {
        return isValid;
    }

    public ArrayList<DrawAction> getActions() {
        return actions;
    }

    /**
     * Maps a 12-bit value back to a coordinate with the inverse of pt2int's margin: 511 gives
     * 511/4095 ≈ 0.1248, then (0.1248 − 0.125)/0.75 ≈ −0.0003, close to 0 apart from the
     * truncation in pt2int.
     */
    private float int2pt(int v){
        float pt = v / 4095.0f;
        pt = (pt - 0.125f) / 0.75f;
        return pt;
    }

    /**
     * Squeezes the coordinate into the middle 75% of [0,1] before scaling to 0–4095, so inputs
     * from about −0.167 to 1.167 survive instead of being clipped at 0 and 1. Example: 0 → 0.125 →
     * 511, 1 → 0.875 → 3583, 2 → 1.625, clamped to 1 → 4095.
     */
    private int pt2int(float pt){
        pt = 0.125f + 0.75f * pt;
        if (pt < 0) pt = 0;
        if (pt > 1) pt = 1;
        return (int)(4095 * pt);
    }


    public byte[] serialize(){

        // first loop over actions
        // check if width or color has already been used
        // if not, add to the widths / colors list and keep track of the index

        ArrayList<Float> widths = new ArrayList<>();
        // Colour table entries are 3-byte RGB arrays; a stroke stores an index into this table
        // rather than the colour itself, as it does for widths.
        ArrayList<byte[]> colors = new ArrayList<>();
        // Encoded strokes are collected here back to back and written after the tables, because
        // the table sizes are known only once every stroke has been visited.
        ByteArrayOutputStream strokes = new ByteArrayOutputStream();
        // Counts only stroke actions; actions of any other type are skipped and never written.
        short numberOfStrokes = 0;

        for (DrawAction action : actions ) {
            if (action.getType() == DrawActionType.DRAW_ACTION_STROKE_TYPE) {
                DrawActionStroke drawStroke = (DrawActionStroke)action;

                // deal with stroke header
                ByteArrayOutputStream strokeBAOS = new ByteArrayOutputStream();
                DataOutputStream strokeHeader = new DataOutputStream(strokeBAOS);

                try {
                    // Each lookup appends unseen values, so both tables are built in first-use
                    // order, and a stroke that reuses an earlier width or colour gets the existing
                    // index.
                    int strokeHeaderWidthIndex = getOrAddWidthIndexInWidthsData(widths, drawStroke.getWidth());
                    int strokeHeaderColorIndex = getOrAddColorIndexInColorsData(colors, drawStroke.getR(), drawStroke.getG(), drawStroke.getB());
                    // DataOutputStream.write(int) keeps only the low 8 bits, so each index takes
                    // one byte and the reader treats it as 0–255.
                    strokeHeader.write(strokeHeaderWidthIndex);
                    strokeHeader.write(strokeHeaderColorIndex);
                    // Point count as a big-endian 2-byte short; deserialize() accepts only counts
                    // from 0 to 32767.
                    strokeHeader.writeShort(drawStroke.getPoints().size());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // deal with stroke data
                ByteArrayOutputStream strokeData = new ByteArrayOutputStream();
                try {
                    strokeData.write(strokeBAOS.toByteArray());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                for (int i=0; i<drawStroke.points.size(); i++) {
                    DrawPoint pt = drawStroke.points.get(i);
                    try {
                        // Coordinates go through pt2int so they fit in 12 bits; force is scaled to
                        // 0–255, e.g. force 1.0 → 255 and 0.5 → 127.
                        int x = pt2int(pt.x());
                        int y = pt2int(pt.y());
                        int f = (int) (pt.force() * 255);

                        if (x>4095) x = 4095;
                        if (y>4095) y = 4095;
                        if (f>255) f = 255;
                        // x goes in bits 0–11, y in bits 12–23 and force in bits 24–31. Example:
                        // x=2047, y=511, f=255 gives 0x7FF | 0x1FF000 | 0xFF000000 = 0xFF1FF7FF,
                        // which ByteBuffer writes big-endian as FF 1F F7 FF.
                        int packed = (x << 0) | (y << 12) | (f << 24);
                        byte[] packedBytes = ByteBuffer.allocate(4).putInt(packed).array();
                        strokeData.write(packedBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    strokeData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    strokes.write(strokeData.toByteArray());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                numberOfStrokes++;
            }
        }

        // Both counts are written below as single bytes, so the reader interprets them as 0–255
        // entries.
        int numberOfWidths = widths.size();
        int numberOfColors = colors.size();

        // buffer to put all the data into
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {

            // construct the header
            // we create a separate buffer for the header then write that buffer into the main data buffer
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream storeHeader = new DataOutputStream(header) ;

            // signature (3-bytes)
            storeHeader.write(signature());
            // version (1-byte)
            storeHeader.write(SERIALISATION_VERSION);
            // widths (1-byte)
            storeHeader.write(numberOfWidths);
            // colors (1-byte)
            storeHeader.write(numberOfColors);
            // strokes (2-bytes)
            storeHeader.writeShort(numberOfStrokes);

            // header / widths / colors / strokes
            data.write(header.toByteArray());
            // Widths stay in first-use order so the stroke indices still match; deserialize()
            // reads 4 bytes per entry with ByteBuffer.getFloat().
            data.write(ArrayUtils.floatArrayList2ByteArray(widths));
            data.write(colorsToByteArray(colors));
            data.write(strokes.toByteArray());

            data.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the gzip stream of the whole payload, or null if compression threw.
        return USE_GZIP_COMPRESSION ? compressedData(data) : data.toByteArray();
    }

    /**
     * Appends the decoded strokes to this instance's existing actions, so a fresh DrawData is the
     * usual target. Each failed check logs, sets isValid to false and returns at once, keeping any
     * strokes already appended. Input that is not gzip (decompression yields null), is shorter
     * than 8 bytes or lacks the signature is logged as not the custom format.
     */
    public void deserialize(byte[] inData){

        byte[] data = USE_GZIP_COMPRESSION ? decompressedData(inData) : inData;

        // read header
        int headerSize = 8;
        if (data == null || data.length < headerSize) {
            Log.d("***", "DrawData: NOT CUSTOM FORMAT");
            isValid = false;
            return;
        }
        byte[] headerData = Arrays.copyOfRange(data, 0, headerSize);

        byte[] signature = signature();
        if (headerData[0] == signature[0] &&
                headerData[1] == signature[1] &&
                headerData[2] == signature[2]){
            isValid = true;

            // The version byte is read signed, while the two counts are masked with 0xFF so that a
            // stored 200 reads as 200 rather than −56.
            int version = headerData[3];
            int numWidths = headerData[4] & 0xFF;
            int numColors = headerData[5] & 0xFF;

            if (version != 1 && version != 2) {
                Log.d("***", String.format(Locale.ENGLISH, "DrawData version %d not supported.", version));
                isValid = false;
                return;
            }
            // The header plus both tables must fit in the data: e.g. 3 widths and 2 colours need 8
            // + 12 + 6 = 26 bytes before any stroke data.
            if (numWidths < 0 || numColors < 0
                    || headerData.length + numWidths * 4 + numColors * 3 > data.length) {
                Log.d("***", "BAD DRAW DATA (header)");
                isValid = false;
                return;
            }
            // Bytes per point: version 1 stores x and y as two floats, version 2 one packed int;
            // the per-stroke bounds check relies on it.
            int pointSize = (version == 1) ? 8 : 4;

            final byte[] numStrokesBytes = Arrays.copyOfRange(headerData, 6, 8);
            // The stroke count is a signed big-endian short; a negative value makes the stroke
            // loop below run zero times.
            short numStrokes = ByteBuffer.wrap(numStrokesBytes).getShort();

            ArrayList<Float> widthsIndex = new ArrayList<>();
            ArrayList<byte[]> colorsIndex = new ArrayList<>();

            int strokesDataIndex = 0;
            try {
                // read floats
                byte[] floatsData = Arrays.copyOfRange(data, headerData.length, headerData.length + numWidths * 4);
                // floatsData holds the width table starting right after the 8-byte header; entry i
                // is bytes 4i to 4i+3.
                for (int i = 0; i < numWidths; i++) {
                    int dataRangeBegin = i * 4;
                    int dataRangeEnd = dataRangeBegin + 4;
                    byte[] floatValueData = Arrays.copyOfRange(floatsData, dataRangeBegin, dataRangeEnd);
                    float f = ByteBuffer.wrap(floatValueData).getFloat();
                    widthsIndex.add(f);
                }

                // read colors
                byte[] colorsValuesData = Arrays.copyOfRange(data, headerData.length + floatsData.length, headerData.length + floatsData.length + numColors * 3);
                for (int i = 0; i < numColors; i++) {
                    int dataRangeBegin = i * 3;
                    int dataRangeEnd = dataRangeBegin + 3;
                    byte[] colorValues = Arrays.copyOfRange(colorsValuesData, dataRangeBegin, dataRangeEnd);
                    colorsIndex.add(colorValues);
                }
                
                // Strokes start right after the colour table; e.g. with 3 widths and 2 colours
                // this is offset 26.
                strokesDataIndex = headerData.length + floatsData.length + colorsValuesData.length;

            } catch (IllegalArgumentException e) {
                Log.d("***", "exception: "+e.getMessage());
            }

            // parse strokes
            byte[] strokesData = Arrays.copyOfRange(data, strokesDataIndex, data.length);
            // strokeIndex is the read offset inside strokesData; each stroke moves it past its
            // 4-byte header and its points.
            int strokeIndex = 0;
            for(int strokeIdx = 0; strokeIdx < numStrokes; strokeIdx++){
                int strokeHeaderUpperBound = strokeIndex + 4;
                if (strokeHeaderUpperBound > strokesData.length) {
                    Log.d("***", "BAD DRAW DATA (stroke header)");
                    isValid = false;
                    return;
                }
                byte[] strokeHeaderBytes = Arrays.copyOfRange(strokesData, strokeIndex, strokeHeaderUpperBound);

                int widthIndexValue = strokeHeaderBytes[0] & 0xFF;
                int colorIndexValue = strokeHeaderBytes[1] & 0xFF;

                byte[] strokeNumPointsBytes = Arrays.copyOfRange(strokeHeaderBytes, 2, 4);
                short strokeNumPointsValue = ByteBuffer.wrap(strokeNumPointsBytes).getShort();

                // The whole stroke must fit before anything is copied: e.g. a version 2 stroke
                // with 10 points at offset 0 needs 4 + 40 = 44 bytes.
                if (strokeNumPointsValue < 0
                        || strokeHeaderUpperBound + strokeNumPointsValue * pointSize > strokesData.length) {
                    Log.d("***", "BAD DRAW DATA (stroke points)");
                    isValid = false;
                    return;
                }

                // The width and colour indices of each stroke must point into the tables decoded
                // above.
                if (widthIndexValue >= widthsIndex.size() ){
                    Log.d("***", "BAD DRAW DATA (1)");
                    isValid = false;
                    return;
                }
                if (widthIndexValue < 0 ){
                    Log.d("***", "BAD DRAW DATA (2)");
                    isValid = false;
                    return;
                }
                if (colorIndexValue >= colorsIndex.size()){
                    Log.d("***", "BAD DRAW DATA (3)");
                    isValid = false;
                    return;
                }
                if (colorIndexValue < 0 ){
                    Log.d("***", "BAD DRAW DATA (4)");
                    isValid = false;
                    return;
                }

                float width = widthsIndex.get(widthIndexValue);
                byte[] rgb = colorsIndex.get(colorIndexValue);

                DrawActionStroke action = new DrawActionStroke();

                action.setWidth(width);
                // Colour bytes are masked back to 0–255, undoing the (byte) casts made when the
                // table was built.
                action.setRGB(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);

                byte[] strokeData = new byte[]{};

                if (version ==1){
                    strokeData = Arrays.copyOfRange(strokesData, strokeIndex + 4, strokeIndex + 4 + strokeNumPointsValue * 8);
                } else
                if (version ==2){
                    strokeData = Arrays.copyOfRange(strokesData, strokeIndex + 4, strokeIndex + 4 + strokeNumPointsValue * 4);
                }

                int pointStride = 0;
                for (int pointIdx = 0; pointIdx<strokeNumPointsValue; pointIdx++) {
                    if (version == 1) {

                        pointStride = 8;
                        byte[] x = Arrays.copyOfRange(strokeData, pointIdx * pointStride + 0, pointIdx * pointStride + 4);
                        byte[] y = Arrays.copyOfRange(strokeData, pointIdx * pointStride + 4, pointIdx * pointStride + 8);

                        float xv = ByteBuffer.wrap(x).getFloat();
                        float yv = ByteBuffer.wrap(y).getFloat();

                        action.appendPoint( new DrawPoint(xv, yv, 1.0f) );

                    } else if (version == 2) {

                        pointStride = 4;
                        byte[] packed = Arrays.copyOfRange(strokeData, pointIdx * pointStride, pointIdx * pointStride + 4);
                        // getInt() is signed, so a force of 128 or more makes the value negative.
                        // Widening to long and masking with 0xFF000000L still recovers it:
                        // 0xFF1FF7FF reads as −14,682,113, and the masks give x=2047, y=511,
                        // f=255.
                        long v = ByteBuffer.wrap(packed).getInt();
                        long xval = (v & 0x000000000FFF)>>0;    // 12 bit
                        long yval = (v & 0x000000FFF000)>>12;   // 12 bit
                        long fval = (v & 0x0000FF000000L)>>24;  // 8 bit

                        float x = xval / 4095.0f;
                        float y = yval / 4095.0f;
                        float f = fval / 255.0f;

                        // Same margin removal as int2pt: x=2047 gives 2047/4095 ≈ 0.49988, then
                        // (0.49988 − 0.125)/0.75 ≈ 0.4998.
                        x = (x - 0.125f) / 0.75f;
                        y = (y - 0.125f) / 0.75f;

                        action.appendPoint( new DrawPoint(x, y, f) );

                    } else {
                        throw new RuntimeException(
                                String.format(Locale.ENGLISH, "DrawData version %d not supported.", version)
                        );
                    }

                }
                addDrawAction(action);

                // pointStride holds the value set in the point loop; for a stroke with zero points
                // it stays 0, which gives the right offset because the point count it multiplies
                // is also 0.
                strokeIndex = strokeIndex + 4 + strokeNumPointsValue * pointStride;
            }
            // Reached only when every stroke parsed; the branch below, for a missing signature,
            // leaves isValid as it was.
            isValid = true;

        } else {
            Log.d("***", "DrawData: NOT CUSTOM FORMAT");
        }

    }

    /**
     * The GZIPOutputStream must be closed before toByteArray() because closing writes the gzip
     * trailer into compressedDataStream; returns null if an IOException is thrown.
     */
    protected byte[] compressedData(ByteArrayOutputStream data){
        byte[] compressedData = null;
        try {
            ByteArrayOutputStream compressedDataStream = new ByteArrayOutputStream(data.size());
            GZIPOutputStream gZipOS = new GZIPOutputStream(compressedDataStream);
            gZipOS.write(data.toByteArray());
            gZipOS.close();
            compressedDataStream.close();
            compressedData = compressedDataStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedData;
    }

    /**
     * Reads the gzip stream in chunks the size of the compressed input until read() returns −1;
     * any IOException, including one for input that is not gzip, yields null.
     */
    protected byte[] decompressedData(byte[] data){
        byte[] decompressedData = null;

        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
        try {
            GZIPInputStream gZipIS = new GZIPInputStream(bytesIn);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

            int res = 0;
            byte buf[] = new byte[data.length];
            while (res >= 0) {
                res = gZipIS.read(buf, 0, buf.length);
                if (res > 0) {
                    bytesOut.write(buf, 0, res);
                }
            }
            decompressedData = bytesOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decompressedData;
    }

    /**
     * These three bytes start every header and are compared one by one in deserialize();
     * getBytes() uses the platform default charset.
     */
    protected byte[] signature(){
        return "D$.".getBytes();
    }

    /**
     * contains and indexOf compare the boxed values with Float.equals, returning the first
     * matching index or, after appending, the new last index.
     */
    protected int getOrAddWidthIndexInWidthsData(ArrayList<Float> widthsData, float width){
        return widthsData.contains(width) ? widthsData.indexOf(width) : addWidthToData(widthsData, width);
    }

    protected int addWidthToData(ArrayList<Float> widthsData, float width){
        widthsData.add(width);
        return widthsData.size()-1;
    }

    /**
     * Each stored entry is compared against the colour cast to bytes, so an int above 255 matches
     * on its low 8 bits; indexOf finds this same array because arrays compare by identity.
     */
    protected int getOrAddColorIndexInColorsData(ArrayList<byte[]> colorsData, int r, int g, int b){
        for (byte[] rgb : colorsData) {
            if (rgb[0] == (byte)r && rgb[1] == (byte)g && rgb[2] == (byte)b) {
                return colorsData.indexOf(rgb);
            }
        }
        return addToColorsData(colorsData, r, g, b);
    }

    protected int addToColorsData(ArrayList<byte[]> colorsData, int r, int g, int b){
        byte[] rgb = new byte[]{(byte)r, (byte)g, (byte)b};
        colorsData.add(rgb);
        return colorsData.size()-1;
    }

    /**
     * Concatenates the entries in table order into a buffer sized exactly, so every entry must
     * hold 3 bytes, as addToColorsData() builds them.
     */
    protected byte[] colorsToByteArray(ArrayList<byte[]> colorData){
        ByteBuffer buffer = ByteBuffer.allocate(colorData.size() * 3);
        for(byte[] bytes : colorData) {
            buffer.put(bytes);
        }
        return buffer.array();
    }

}
