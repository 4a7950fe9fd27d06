/*
 * Deserializes streams whose class descriptors carry any of several listed class names as the
 * current CanvasStorage.LineInfo and PathPoint classes. readClassDescriptor swaps each matching
 * descriptor for the local class's descriptor; other names pass through unchanged.
 */
package com.taldaro.viewer.pen;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CompatObjectInputStream extends ObjectInputStream {
    /**
     * Built once when the class loads and unmodifiable; the null check in readClassDescriptor
     * covers a reassigned field.
     */
    public static Map<String, Class> sClassNameMapping = getClassNameMapping();

    public CompatObjectInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass desc = super.readClassDescriptor();
        // After the swap, the stream's field data is read against the local class's descriptor, so
        // the stored fields must match the current field names and types.
        return (sClassNameMapping != null && sClassNameMapping.containsKey(desc.getName()))
                ? ObjectStreamClass.lookup(sClassNameMapping.get(desc.getName()))
                : desc;
    }

    /**
     * Each of the two current classes is reached from three names.
     */
    public static Map<String, Class> getClassNameMapping() {
        // 예전에 저장된 클래스 이름을 현재 클래스로 연결한다
        Map<String, Class> compatMap = new HashMap<>();
        compatMap.put("com.taldaro.viewer.e.g", CanvasStorage.LineInfo.class);
        compatMap.put("com.taldaro.viewer.e.h", CanvasStorage.PathPoint.class);

        compatMap.put("com.taldaro.viewer.pen.f", CanvasStorage.LineInfo.class);
        compatMap.put("com.taldaro.viewer.pen.g", CanvasStorage.PathPoint.class);
        compatMap.put("com.taldaro.viewer.pen.FingerPaintView$LineInfo", CanvasStorage.LineInfo.class);
        compatMap.put("com.taldaro.viewer.pen.FingerPaintView$PathPoint", CanvasStorage.PathPoint.class);
        return Collections.unmodifiableMap(compatMap);
    }
}
