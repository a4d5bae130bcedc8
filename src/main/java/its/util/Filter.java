package its.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Filters process row-oriented data sets.
 *
 * <p>A filter is constructed by adding rules to a rule base. Each rule is a 
 * set of matches that are logically AND'ed together. When rule bases are used 
 * to process an incoming row of data, that row is logically OR'ed against each 
 * of the rules.
 *
 * <p>In other words, a rule base is a set of logically OR'ed rules, {@link  
 * Rule}s represent a set of logically AND'ed matches, and each {@link Element}
 * represents a simple match against an incoming row of data.
 *
 * <p>Filters are "populated" with Element definitions, which are specified 
 * using a simple syntax. Elements compare a field in an incoming row of data
 * to a static value. In order make the filtering language more robust, 
 * <i>domains</i> and <i>operators</i> are supported.
 * 
 * A {@link Language} defines domains and sets of operators that can be used 
 * against the domain. (i.e. only certain operators can be used against certain
 * domains). A Language instance defines the entire language by defining which 
 * operators are legal for which domains.
 *
 * <p>Element definitions contain a field-name, an operator name, and a static
 * expression that the field-name and operator are evaluated against. Filters 
 * assume that the incoming data can be cast to the IntProvider or 
 * StringProvider interfaces. These allow lookups based on field-names.
 *
 * <p>Each populated line is one rule; its elements are separated by commas.
 * Blank lines and lines starting with "#" are ignored, and a rule named
 * "ALL" makes the filter pass everything.
 */

public class Filter {

    /**
     * Shared by every Filter built with the no-argument constructor, so operators added through
     * getDefaultLanguage reach all of them.
     */
    private static Language defaultLanguage = new Language();

    private Language language;
    private Vector rules;
    private boolean all;

    static {
        {
            // Registers int "=", ">" and "<", and string "=" and "LIKE". Static initializers run
            // in textual order, so defaultLanguage is assigned before this block uses it.
            IntOperator ieq = new IntOperator("=") {
                public boolean apply(int incoming, int fixed) {
                    return incoming == fixed;
                }
            };
            defaultLanguage.addOperator(ieq);

            IntOperator igt = new IntOperator(">") {
                public boolean apply(int incoming, int fixed) {
                    return incoming > fixed;
                }
            };
            defaultLanguage.addOperator(igt);

            IntOperator ilt = new IntOperator("<") {
                public boolean apply(int incoming, int fixed) {
                    return incoming < fixed;
                }
            };
            defaultLanguage.addOperator(ilt);

            StringOperator seq = new StringOperator("=") {
                public boolean apply(String incoming, String fixed) {
                    return incoming.equals(fixed);
                }
            };
            defaultLanguage.addOperator(seq);

            StringOperator slike = new StringOperator("LIKE") {
                public boolean apply(String incoming, String fixed) {
                    return StringUtils.patternMatch(incoming, fixed);
                }
            };
            defaultLanguage.addOperator(slike);
        }
    }

    public Filter() {
        this(defaultLanguage);
    }

    public Filter(Language fl) {
        this.language = fl;
        this.rules = new Vector();
    }

    private void addRule(Rule r) {
        rules.addElement(r);
    }

    /**
     * Rules are OR'ed. A filter with no rules passes nothing unless ALL was seen.
     */
    public boolean passes(Object o) {
        if (all) {
            return true;
        }

        for (int i=0; i<rules.size(); i++) {
            if (((Rule)rules.elementAt(i)).passes(o)) return true;
        }

        return false;
    }

    public static Language getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * A language defines a set of domains, and the operators that can be used
     * to evalute pairs of data from that domain.
     *
     * <p>Languages are used by filters to turn textual expressions such as 
     * "employee_number > 42" into elements that can be used to evaluate a 
     * row of incoming data.
     *
     * <p>It should be noted that operator names are not unique across
     * domains.
     *
     * <p>Throughout the code, domains are specified as strings. This compromise
     * significantly reduces compile-time checking, but it simplifies the 
     * the filter-language.
     */

    public static class Language {
        private Hashtable domains;

        public Language() {
            domains = new Hashtable();
            {
                Hashtable h = new Hashtable();
                domains.put(IntOperator.QUALIFIER, h);
            }
            {
                Hashtable h = new Hashtable();
                domains.put(StringOperator.QUALIFIER, h);
            }
        }

        /**
         * Operators of any other subclass are silently ignored. A second operator with the same
         * name in a domain replaces the first.
         */
        public Language addOperator(Operator o) {
            String domain = null;
            if (o instanceof IntOperator) {
                domain = IntOperator.QUALIFIER;
            } else if (o instanceof StringOperator) {
                domain = StringOperator.QUALIFIER;
            }
            if (domain != null) {
                Hashtable operators = (Hashtable)domains.get(domain);
                operators.put(o.getName(),o);
            }
            return this;
        }

        /**
         * Tries the exact name, then its upper case, so "like" finds "LIKE". Returns null when
         * neither exists, and the element constructors turn that into IllegalArgumentException.
         */
        Operator getOperator(String name, String domain) {
            Hashtable operators = (Hashtable)domains.get(domain);
            return (Operator) operators.get(operators.containsKey(name) ? name : name.toUpperCase());
        }

        /**
         * Return the entire set of operator names that any rule can use.
         */
        public Set getOperatorNames() {
            // Names are merged across domains, so "=" appears once even though both domains define
            // it.
            Set result = new HashSet();
            Enumeration e = domains.elements();
            while (e.hasMoreElements()) {
                Hashtable operators = (Hashtable)e.nextElement();
                Enumeration e2 = operators.keys();
                while (e2.hasMoreElements()) {
                    result.add(e2.nextElement());
                }
            }
            return result;
        }
    }

    static class Operator {
        protected String name;

        protected Operator(String name) {
            this.name=name;
        }

        public String getName() {
            return name;
        }
    }

    public static abstract class IntOperator extends Operator {

        static final String QUALIFIER = "int";

        public IntOperator(String name) {
            super(name);
        }

        public abstract boolean apply(int incoming, int fixed);

    }

    public static abstract class StringOperator extends Operator {

        static final String QUALIFIER = "string";

        public StringOperator(String name) {
            super(name);
        }

        public abstract boolean apply(String incoming, String fixed);

    }

    class Rule {
        private Vector elements;

        public Rule() {
            elements = new Vector();
        }

        public void addElement(Element e) {
            elements.addElement(e);
        }

        private void parseError(String input, String msg) {
            throw new IllegalArgumentException("parse error in \""+input+"\" : "+msg);
        }

        /**
         * Parses one comma-free element such as "count > 5", "name LIKE 'a%'" or "flags[4-7] = 3".
         * "ALL" as the field sets the enclosing filter's all flag, and the rest of the element is
         * ignored.
         */
        public void populate(String s) {
            StreamTokenizer st = new StreamTokenizer(new StringReader(s));
            st.addDefaultWordChar('_');
            String name;
            String operator;

            try {
                st.nextToken();
                if (st.ttype != StreamTokenizer.TT_WORD) parseError(s,"field name expected");
                name = st.sval;
                if ("ALL".equalsIgnoreCase(name)) {
                    all = true;
                    return;
                }
                Set opNames = language.getOperatorNames();
                // Collects every character of every operator name in its own and lower case; for
                // the defaults this covers = > < and L I K E in both cases. It is rebuilt for each
                // element, so operators added to the language later are included.
                String opChars = "";
                for (Iterator i = opNames.iterator(); i.hasNext(); ) {
                    String op = (String)i.next();
                    for (int j = 0; j<op.length(); j++) {
                        char ch = op.charAt(j);
                        opChars += ch;
                        opChars += Character.toLowerCase(ch);
                    }
                }
                st.switchWordChars(opChars);

                boolean isBitMask=false; // is the field definition a bitmask?
                int lo=-1;
                int hi=-1;

                st.nextToken();
                // Bitmask field: "[n]" selects bit n, and "[lo-hi]" selects bits lo through hi
                // inclusive. '-' is made ordinary so it arrives as its own token, as the check
                // below expects.
                if (st.ttype == '[') { // bitmask
                    st.clearWordChars();
                    st.parseNumbers();
                    st.ordinaryChar('-'); 
                    st.nextToken();
                    if (st.ttype != StreamTokenizer.TT_NUMBER) parseError(s,"Low bitmask limit non-numeric");
                    isBitMask=true;
                    // A single bit unless a "-hi" range follows.
                    lo = (int)st.nval;
                    hi = (int)st.nval;
                    st.nextToken();
                    if (st.ttype == '-') {
                        st.nextToken();
                        if (st.ttype != StreamTokenizer.TT_NUMBER) parseError(s,"High bitmask limit non-numeric");
                        hi = (int)st.nval;
                    }
                    else {
                        st.pushBack();
                    }
                    st.nextToken();
                    if (st.ttype != ']') parseError(s,"Bitmask syntax error");
                    // Restores the operator characters before the operator token is read.
                    st.switchWordChars(opChars);
                }
                else {
                    st.pushBack();
                }

                st.nextToken();
                if (st.ttype != StreamTokenizer.TT_WORD) parseError(s, "Operator expected");
                operator = st.sval;
                Element element = null;
                // For the value token, numbers build int elements, and words or quoted strings
                // build string elements. '%' is added as a word character for LIKE patterns.
                st.defaultWordChars();
                st.wordChars('%','%');
                st.nextToken();
                switch (st.ttype) {
                    case StreamTokenizer.TT_NUMBER:
                        // Fractional values are truncated toward zero, so 3.7 becomes 3.
                        int ival = (int) st.nval;
                        element = (isBitMask ?
                                        new BitMaskDomainElement(name, lo, hi, operator, ival) :
                                        new IntegerDomainElement(name, operator, ival));
                        break;
                    case StreamTokenizer.TT_WORD:
                    case '"':
                    case '\'':
                        element = new StringDomainElement(name, operator, st.sval);
                        break;
                    default:
                        System.err.println(st.ttype);
                        // parseError always throws, so element is never null when it is added.
                        parseError(s,"Value expected");
                }
                addElement(element);
            }
            catch (IOException never) {
                return;
            }
            
        }

        /**
         * Elements are AND'ed. A rule with no elements passes every row, and a line of only commas
         * produces such a rule.
         */
        public boolean passes(Object o) {
            for (int i=0; i<elements.size(); i++) {
                Element e = (Element)elements.elementAt(i);
                if (!e.passes(o)) return false;
            }
            return true;
        }
    }

    abstract class Element {
        protected String fieldName;

        protected Element(String field) {
            this.fieldName = field;
        }

        abstract boolean passes(Object o);
    }

    class IntegerDomainElement extends Element {
        protected IntOperator operator;
        protected int value;
        
        /**
         * The operator is resolved in the int domain only, so "LIKE" with a numeric value is
         * rejected here.
         */
        public IntegerDomainElement(String target, String op, int val) {
            super(target);
            value = val;
            Operator o = language.getOperator(op,IntOperator.QUALIFIER);
            if (o == null) 
                throw new IllegalArgumentException("Unknown operator "+op);
            operator = (IntOperator)o;
        }

        /**
         * When the row does not implement IntProvider, a message is printed and ClassCastException
         * is rethrown.
         */
        public boolean passes(Object o) {
            IntProvider ip = null;
            try {
                ip = (IntProvider)o;
            }
            catch (ClassCastException cce) {
                System.out.println("Filter Language Error : "+o.getClass().getName()+" not implementing Filter.IntProvider");
                throw cce;
            }
            return operator.apply(ip.getInt(fieldName), value);
        }
    }

    class BitMaskDomainElement extends IntegerDomainElement {
        
        private int lo;
        private int mask;

        public BitMaskDomainElement(String target, int lo, int hi, String op, int val) {
            super(target, op, val);
            this.lo = lo;
            // mask has hi-lo+1 low bits set. lo=4 and hi=7 give 15, so the element compares (field
            // >> 4) & 15. Int shift counts are taken mod 32, so a 32-bit range yields mask 0.
            mask = (1 << ((hi-lo)+1)) - 1;
        }

        public boolean passes(Object o) {
            IntProvider ip = null;
            try {
                ip = (IntProvider)o;
            }
            catch (ClassCastException cce) {
                System.err.println("Filter Language Error : "+o.getClass().getName()+" not implementing Filter.IntProvider");
                throw cce;
            }
            return operator.apply(((ip.getInt(fieldName) >> lo) & mask), value);
        }
    }

    class StringDomainElement extends Element {

        private StringOperator operator;
        private String value;

        public StringDomainElement(String target, String op, String val) {
            super(target);
            value = val;
            Operator o = language.getOperator(op, StringOperator.QUALIFIER);
            if (o == null) 
                throw new IllegalArgumentException("Unknown operator "+op);
            operator = (StringOperator)o;
        }

        public boolean passes(Object o) {
            StringProvider sp = null;
            try {
                sp = (StringProvider)o;
            }
            catch (ClassCastException cce) {
                System.out.println("Filter Language Error : "+o.getClass().getName()+" not implementing Filter.StringProvider");
                throw cce;
            }
            return operator.apply(sp.getString(fieldName), value);
        }
    }

    /**
     * Reading stops once an ALL rule is seen, since the filter then passes everything.
     */
    public void populate(File f) throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            String s;
            while (!all && (s = br.readLine()) != null) {
                populate(s);
            }
        }
    }

    /**
     * One line is one rule. Splitting on every comma means a value cannot contain a comma, even
     * when quoted. A parse error throws before the rule is added, but an ALL element parsed
     * earlier stays set.
     */
    public void populate(String line) {
        line=line.trim();
        if (line.length() == 0 || line.startsWith("#"))
                return;  // blank line (or comment)
        StringTokenizer strtok = new StringTokenizer(line, ",");
        Rule r = new Rule();
        while (strtok.hasMoreElements()) {
            String s = strtok.nextToken();
            r.populate(s);
        }
        addRule(r);
    }

    public static interface StringProvider {
        public String getString(String s);
    }
    public static interface IntProvider {
        public int getInt(String s);
    }
}
