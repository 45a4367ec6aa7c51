/*
 * Checks that EncryptHandler.encryptText changes a text of mixed letters, digits and punctuation,
 * and that decryptText turns the result back into exactly the input.
 */
package com.zenderio.mia.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptHandlerTest {

    @Test
    public void storedTextComesBackAsItWas() {
        String text = "Token 42: Ab-zZ9";
        String stored = EncryptHandler.encryptText(text);
        assertNotEquals(text, stored);
        assertEquals(text, EncryptHandler.decryptText(stored));
    }
}
