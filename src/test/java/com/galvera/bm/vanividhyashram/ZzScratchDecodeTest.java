package com.galvera.bm.vanividhyashram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskStatusTest.UndecodableIsNull.class})
public class ZzScratchDecodeTest {
    @Test
    public void t() {
        org.junit.Assert.assertNull(android.graphics.BitmapFactory.decodeStream(null));
        org.junit.Assert.assertNull(android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0})));
        org.junit.Assert.assertNotNull(android.graphics.BitmapFactory.decodeStream(getClass().getResourceAsStream("/robolectric.properties") == null ? null : new java.io.ByteArrayInputStream(new byte[0])) == null ? "" : null);
    }
}
