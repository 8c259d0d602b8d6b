/*
 * Maps obj_type values 0, 1 and 2 to the ImageTypes constants remd, company and issue; any other
 * value yields null.
 */
package com.tormelia.storage.dao;

import com.tormelia.common.image.ImageTypes;

public class ObjTypeLabels {

    public static String labelOf(int objType) {
        String label = null;
        switch (objType) {
        case 0:
            label = ImageTypes.remd;
            break;
        case 1:
            label = ImageTypes.company;
            break;
        case 2:
            label = ImageTypes.issue;
            break;
        }
        return label;
    }

}
