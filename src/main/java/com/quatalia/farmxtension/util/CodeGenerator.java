package com.quatalia.farmxtension.util;

import java.security.SecureRandom;

/**
 * Makes the uids of new events: 11 characters, a letter first, then letters and digits (the
 * DHIS2 uid form of the metadata, e.g. "hx7W90MiJIM").
 */
public final class CodeGenerator {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALPHANUMERIC = "0123456789" + LETTERS;
    private static final int CODE_SIZE = 11;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CodeGenerator() {
    }

    public static String generateCode() {
        StringBuilder code = new StringBuilder(CODE_SIZE);
        code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        for (int i = 1; i < CODE_SIZE; i++) {
            code.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return code.toString();
    }
}
