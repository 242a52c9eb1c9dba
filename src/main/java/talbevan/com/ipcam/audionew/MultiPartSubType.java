/*
 * Maps a multipart subtype name, such as the one AudioInputStream takes from the Content-Type
 * header, to the MP_SUBTYPE number from 0 to 9, or to -1 when it is none of the ten names.
 */
package talbevan.com.ipcam.audionew;

import java.util.Locale;

public class MultiPartSubType {
    /**
     * Each constant carries its number explicitly, matching declaration order from MIXED at 0 to
     * BYTERANGES at 9.
     */
    public static enum MP_SUBTYPE {
        MP_SUBTYPE_MIXED(0), MP_SUBTYPE_DIGEST(1),
        MP_SUBTYPE_ALTERNATIVE(2), MP_SUBTYPE_RELATED(3),
        MP_SUBTYPE_REPORT(4), MP_SUBTYPE_SIGNED(5),
        MP_SUBTYPE_ENCRYPTED(6), MP_SUBTYPE_FORM_DATA(7),
        MP_SUBTYPE_X_MIXED_REPLACE(8), MP_SUBTYPE_BYTERANGES(9);


        private final int id;

        MP_SUBTYPE(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }


    public int MP_SubType(String content_type) {
        int mpsubtype = -1;
        // Lowercased and trimmed before comparing, so " X-Mixed-Replace " gives 8, while "mixed;
        // charset" matches nothing and gives -1. A null argument throws NullPointerException here.
        String type = content_type.toLowerCase(Locale.getDefault()).trim();
        // The ten names all differ, so at most one test matches; the chain keeps testing after a
        // match, but no later test can change the result.
        if (type.equalsIgnoreCase("mixed")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_MIXED.getValue();
        }
        if (type.equalsIgnoreCase("digest")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_DIGEST.getValue();
        }
        if (type.equalsIgnoreCase("alternative")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_ALTERNATIVE.getValue();
        }
        if (type.equalsIgnoreCase("related")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_RELATED.getValue();
        }
        if (type.equalsIgnoreCase("report")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_REPORT.getValue();
        }
        if (type.equalsIgnoreCase("signed")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_SIGNED.getValue();
        }
        if (type.equalsIgnoreCase("encrypted")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_ENCRYPTED.getValue();
        }
        if (type.equalsIgnoreCase("form-data")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_FORM_DATA.getValue();
        }
        if (type.equalsIgnoreCase("x-mixed-replace")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_X_MIXED_REPLACE.getValue();
        }
        if (type.equalsIgnoreCase("byteranges")) {
            mpsubtype = MP_SUBTYPE.MP_SUBTYPE_BYTERANGES.getValue();
        }
        return mpsubtype;
    }
}
