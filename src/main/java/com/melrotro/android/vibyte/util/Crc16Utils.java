/*
 * Computes a 16-bit CRC over the first bytesLenght bytes of an array, most significant bit first,
 * with polynomial 0x1021, initial value 0xFFFF and a final inversion; crc16Bytes packs that value
 * into two bytes, high byte first.
 */
package com.melrotro.android.vibyte.util;

public class Crc16Utils {

    public static int crc16(byte[] bytes, int bytesLenght) {
        int crc = 0xFFFF;
        for (int i = 0; i < bytesLenght; i++) {
            // Negative bytes sign-extend into bits 16 and up, but shifts and XORs never carry
            // those bits down, so only the low 16 bits decide the result.
            crc = crc ^ (bytes[i] << 8);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc = (crc << 1);
                }
            }
        }
        crc ^= 0xFFFF;
        return crc & 0xFFFF;
    }

    public static byte[] crc16Bytes(byte[] bytes, int bytesLenght) {
        byte[] result = new byte[2];
        int crc = crc16(bytes, bytesLenght);
        result[0] = (byte) ((crc >> 8) & 0xFF);
        result[1] = (byte) (crc & 0xFF);

        return result;
    }

}
