package com.brilafen.radclient4.attributes;

public final class FilterRule {

    private String rules[];
    private int tag;
    private int active = 0;

    public FilterRule(int tag) {
        rules        = new String[5];
        active       = 0;
        this.tag     = tag;
    }

    public FilterRule(int tag, AttributeList attributes) {
        this.tag = tag;

        Attribute attr[] = attributes.toArray(tag);
        if (attr.length == 0) {
            rules = new String[0];
            active = 0;
        } else {

            int len = 0;
            int idx = 0;

            for (int i = 0; i < attr.length; i++) {
                len += (attr[i].getLength() - 2);
            }

            byte data[] = new byte[len];

            for (int i = 0; i < attr.length; i++) {
                byte d[] = attr[i].getData();
                System.arraycopy(d, 0, data, idx, d.length);
                idx += d.length;
            }


            rules  = (new String(data)).split("\u0000");
            active = rules.length;
        }

    }

    public final String[] getRules() {
        String rs[] = new String[active];
        System.arraycopy(rules, 0, rs, 0, active);
        return rs;
    }
    public final void add(String r[]) {
        for (int i=0;i<r.length; i++)
            add(r[i]);
    }
    public final void add(String r) {
        if (r==null || r.length()<3)
            return;
        if (active >= rules.length) {
            String rz[] = new String[rules.length+5];
            System.arraycopy(rules, 0, rz, 0, active);
            rules = rz;
        }
        rules[active++] = r;
    }

    public final Attribute[] toAttributes() {
        int len = 0;
        for (int i = 0; i < active; i++)
            len += rules[i].length();
        // rules joined by NUL separators, no trailing separator
        len += active - 1;

        int acount = (len / 253) + ((len%253)>0?1:0);
        Attribute attr[] = new Attribute[acount];


        String aggregate = new String();
        for (int i = 0; i < active; i++) {
            aggregate = aggregate + rules[i] + "\0";
        }
        aggregate = aggregate.substring(0,Math.max(0,aggregate.length()-1));


        int offs = 0;
        int idx = 0;
        for (int i = 0; i < len / 253; i++) {
            String part =
                aggregate.substring(offs, offs + 253);
            offs += 253;
            attr[idx++] = new Attribute(tag, part);
        }
        if ((len%253)>0) {
            String part =
                aggregate.substring(offs);
            attr[idx] = new Attribute(tag, part);
        }

        return attr;
    }
}
