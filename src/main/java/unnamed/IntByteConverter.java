/*
 * Converts an int to four big-endian bytes and back; for example, 258 becomes {0,0,1,2}.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class IntByteConverter {
    public static byte[] toBytes(int i) {
        ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE/8);

        buff.putInt(0, i);
        return buff.array();
    }

    /**
     * Reads the first four bytes. Fewer than four, including an empty array, yields null, and any
     * extra bytes are ignored.
     */
    public static Integer fromBytes(byte[] bytes){

        ByteBuffer buff = ByteBuffer.allocate(bytes.length);
        buff.put(bytes,0,bytes.length);
        buff.flip();
        Integer i = null;
        try {
            i = buff.getInt();
        }catch (BufferUnderflowException e){
            i = null;
        }
        return i;
    }
}
