/*
 * Checks FilterRule, which reads NUL-separated rules joined across several attributes of one type
 * and writes them back split into attributes of at most 253 bytes.
 */
package com.brilafen.radclient4.attributes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * NAS-Filter-Rule (92, RFC 4849): rules separated by NUL, spread over attributes of at most 253
 * bytes.
 */
class FilterRuleTest {
    private static final int NAS_FILTER_RULE = 92;

    @Test
    void readsRulesFromAReplyAndWritesThemBack() {
        String first = "permit in ip from any to 10.0.0.0/8 " + "x".repeat(220);
        String second = "deny in ip from any to any";
        byte[] joined = (first + "\0" + second).getBytes(StandardCharsets.US_ASCII);
        AttributeList sent = new AttributeList();
        // The first rule is 256 bytes, so the 283-byte join (256 + NUL + 26) is cut inside it: 253
        // bytes go here and 30 go in the second attribute, which the reader must rejoin.
        sent.add(NAS_FILTER_RULE, Arrays.copyOfRange(joined, 0, 253));
        sent.add(NAS_FILTER_RULE, Arrays.copyOfRange(joined, 253, joined.length));
        byte[] packet = sent.toByteArray();
        AttributeList reply = new AttributeList(packet, 0, packet.length);

        FilterRule rules = new FilterRule(NAS_FILTER_RULE, reply);
        assertArrayEquals(new String[] {first, second}, rules.getRules());

        String third = "permit out ip from 10.1.2.3 to any";
        rules.add(third);
        AttributeList written = new AttributeList();
        written.add(rules.toAttributes());
        // Reading back what toAttributes wrote checks that the split and the separators round
        // trip, with the added rule last.
        assertArrayEquals(new String[] {first, second, third}, new FilterRule(NAS_FILTER_RULE, written).getRules());

        // No rules give no attributes at all, rather than one empty attribute.
        assertEquals(0, new FilterRule(NAS_FILTER_RULE, new AttributeList()).toAttributes().length);
    }

    @Test
    void splitsTheJoinedRulesAt253Bytes() {
        for (int length : new int[] {253, 254}) {
            FilterRule rules = new FilterRule(NAS_FILTER_RULE);
            rules.add("a".repeat(100));
            // Joined length is 100 + 1 + (length - 101) = length, so 253 fits in one attribute and
            // 254 leaves 1 byte for a second.
            rules.add("b".repeat(length - 101)); // 100 + NUL + the rest
            Attribute[] attributes = rules.toAttributes();
            assertEquals(length == 253 ? 1 : 2, attributes.length, "attributes for " + length + " bytes");
            // In both cases the first attribute carries exactly 253 bytes.
            assertEquals(253, attributes[0].getDataLength());
            StringBuilder joined = new StringBuilder();
            for (Attribute attribute : attributes) {
                assertEquals(NAS_FILTER_RULE, attribute.getTag());
                joined.append(new String(attribute.getData(), StandardCharsets.US_ASCII));
            }
            assertEquals("a".repeat(100) + "\0" + "b".repeat(length - 101), joined.toString());
        }
    }
}
