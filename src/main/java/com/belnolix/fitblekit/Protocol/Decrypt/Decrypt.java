/*
 * Decodes bytes 1 to 4 of a received packet in place. MakeKey fills an 18-entry key from two fixed
 * seed characters. Decrypt then runs 32 rounds over two 16-bit words using that key and writes the
 * words back.
 */
package com.belnolix.fitblekit.Protocol.Decrypt;

public class Decrypt {

    private static final String TAG = Decrypt.class.getSimpleName();
    /**
     * MakeKey writes into this same array, so these starting values are replaced on the first
     * Decrypt call.
     */
    private short[] Secret_Key = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};


    // Fills the key array in place from the two seed characters
    private short[] MakeKey(char key,char type,short[] Secret_Key)
    {
        if(Secret_Key.length <= 0){
            Secret_Key = new short[1];
            return Secret_Key;
        };

        // The seed depends only on the two characters, so the fixed arguments from Decrypt give
        // the same key on every call.
        long k1 = (((key >> 4 ) | ((type << 4) )) * (((type >> 4) | ((~key << 4)) )) * (type << 16) >> 16);
        // With type '\f' (12), the first loop fills entries 12 to 17 and the second fills 0 to 11,
        // so all 18 entries are written.
        int i = type % 18;
        short[] newKey = Secret_Key;
        int m,j;
        for(m= i; m<18; m++){
            k1 = ((k1 * 188995162L + 216382L) & 0xFFFFFFFFL) >> 8;
            k1 = k1 & 0xFFFFFFFFL;
            // The value (k1 >> n) % 255 lies in 0..254; the byte cast turns values above 127
            // negative, so key entries range from -128 to 127.
            newKey[m] = (byte)(((k1 >> (m % 5))%255));
        }
        for(j=0; j<i; j++){
            k1 = ((k1 * 188995162L + 216382L) & 0xFFFFFFFFL) >> 8;
            k1 = k1 & 0xFFFFFFFFL;
            newKey[j] = (byte)(((k1 >> (j % 5))%255));
        }
        return newKey;
    }



    public void Decrypt(byte[] data){

        //MakeKey
        char key  = '8';
        char type = '\f';
        short[] res = MakeKey(key,type,Secret_Key);

        int[] testDecryptionBuf = new int[2];
        int[] testBuf = new int[5];

        int i ;
        for(i=0; i<5; i++){
            // Byte 0 is skipped, so data must hold at least 6 bytes; testBuf gets data[1..5] as
            // unsigned values.
            testBuf[i] = data[i+1] & 0xFF;
        }

        // combine the bytes into two little-endian 16-bit words
        for(i=0; i<2;i++){
            testDecryptionBuf[i] = testBuf[2*i] + (testBuf[2*i + 1] * 256);
        }

        long sum = 0xA2E60;
        long delta = 0x5173;
        int z;
        short n = 32;
        // 32 mixing rounds, each word updated from the other one
        while(n > 0){
            for(i=1; i>=0; i--){
                int next = (i + 1 < 2) ? i + 1 : 0;
                z = testDecryptionBuf[next];
                // Only res[0] to res[3] are used. Each word is mixed from the other word, the
                // running sum and its own two key entries.
                testDecryptionBuf[i] += ((((z << 4) + res[2*i]) ^ (z + sum)) ^ ((z << 5) + res[2*i+1]));
            }
            sum = sum - delta;
            n--;
        }


        for(i=0; i<2;i++){
            // Only data[1..4] are rewritten; data[5] was read but is left as it was.
            data[2*i+1] = (byte)(testDecryptionBuf[i] & 0xff);
            data[2*i+2] = (byte)(testDecryptionBuf[i]>>8 & 0xff);
        }
    }

}
