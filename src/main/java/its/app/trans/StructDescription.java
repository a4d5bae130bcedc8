/*
 * Describes one binary frame layout and turns payloads of that layout into table update text.
 * initialize reads a "frame <type> <table> [skip_header=N]" line and then the field lines indented
 * below it, with enum value lines indented below their enum field, and sums the field lengths into
 * structLength. decode writes "TABLE name" and a COLUMN list, then one row per fixed-size record
 * found in the payload. Byte order comes from the InputByteOrder section.
 */
package its.app.trans;

import its.backbone.domain.SerialNumber;
import its.backbone.frame.ItsInputStream;
import its.util.PropertyParserException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class StructDescription
{
    /**
     * Number of used entries in fields; the array doubles when full, so the 31st field grows it
     * from 30 to 60.
     */
    int nFields;
    int frameType;
    /**
     * Sum of the declared field lengths. For pstring this counts only the length prefix, not the
     * string bytes that follow it.
     */
    int structLength;
    /**
     * Bytes skipped once at the start of the payload, before the first record.
     */
    int skipHeader = 0;
    String tableName;
    FieldDescription[] fields;
    boolean network = false;

    StructDescription()
    {
        fields = new FieldDescription[30];
    }
    void initialize(BufferedReader in, Hashtable sections)
        throws PropertyParserException, EOFException, IOException
    {
        // The setting applies to every frame. If it is absent, network stays false and intel order
        // is used.
        if (sections.containsKey("InputByteOrder")) {
            String byteOrder = ((String)sections.get("InputByteOrder")).trim();
            if (byteOrder.equals("intel")) {
                network = false;
            } else if (byteOrder.equals("network")) {
                network = true;
            } else {
                throw new PropertyParserException("Allowable values for InputByteOrder are intel and network.");
            }
        }
        //
        //---- skip to first line with something on it
        //
        String line;
        // Blank lines before the frame line are skipped; running out of lines raises EOFException
        // to end the list of definitions.
        do
        {
            line = in.readLine();
            if (line==null)
            {
                throw new EOFException();
            }
        }
        while(line.trim().length()==0);
        //
        //---- parse first line
        //
        int indent = getIndent(line);
        // Because '=' is a delimiter, "skip_header=8" and "skip_header 8" both give the same two
        // tokens.
        StringTokenizer st = new StringTokenizer(line," \t=");
        try
        {
            if (!st.nextToken().equals("frame"))
                throw new PropertyParserException(
                "frame definition must begin with the word \"frame\"\n"+ line);
            frameType = Integer.parseInt(st.nextToken());
            tableName = st.nextToken();
            while (st.hasMoreTokens()) {
                String varName = st.nextToken();
                if (!varName.equals("skip_header")) {
                    throw new PropertyParserException("incorrect frame definition\n"+ line);
                } else {
                    try {
                        skipHeader = Integer.parseInt(st.nextToken());
                    } catch (NumberFormatException e) {
                        throw new PropertyParserException("value for skip_header must be a number of bytes");
                    }
                }
            }
        }
        catch (NoSuchElementException e)
        {
            throw new PropertyParserException("incomplete frame definition\n"+ line);
        }
        //
        //---- read each field description
        //
        while ((line = in.readLine())!=null)
        {
            // The field list ends at a blank line or at the first line indented no deeper than the
            // frame line.
            if (getIndent(line)<=indent || line.trim().length()==0)
                break;
            FieldDescription fd = new FieldDescription(line);
            if (nFields == fields.length)
                fields = Arrays.copyOf(fields, 2 * nFields);
            fields[nFields++] = fd;
            structLength += fd.length;
            if (fd.type==FieldDescription.ENUM)
            {
                int enumIndent = getIndent(line);
                // The reader is marked before each read, so the first line no deeper than the enum
                // field can be pushed back with reset and read as the next field. A line longer
                // than the 1024-character mark limit cannot be reset. Each value line has the form
                // "label = value".
                for (in.mark(1024); (line = in.readLine())!=null; in.mark(1024))
                {
                    if (getIndent(line)<=enumIndent)
                        { in.reset(); break; }
                    int m = line.indexOf("=");
                    String name = line.substring(0,m).trim();
                    name = "'"+ name+ "'";
                    int val = Integer.parseInt(line.substring(m+1).trim());
                    fd.putEnum(val,name);
                }
            }
        }
    }
    /**
     * Counts leading spaces and tabs, one each; a line of only whitespace returns its full length.
     */
    static int getIndent(String line)
    {
        int indent = 0;
        int length = line.length();
        for (;indent<length; indent++)
        {
            char ch = line.charAt(indent);
            if (ch!=' '&&ch!='\t')
            break;
        }
        return indent;
    }
    public String decode(byte[] data)
        throws StructDataInvalidException
    {
        //
        //---- no fields defined for this struct
        //
        if (structLength==0)
            return "";

        //
        //---- start the table update statement
        //
        StringBuffer sb = new StringBuffer();
        sb.append("TABLE ").append(tableName).append("\nCOLUMN(");
        // skip fields have no column; the trailing comma is removed afterwards.
        for (int i=0; i<nFields; i++)
        {
            if (fields[i].type == FieldDescription.SKIP)
                continue;
            sb.append(fields[i].name);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")\n");

        //
        //---- read the fields and update the statement for each struct instance
        //
        ItsInputStream.ByteOrder bo = network ? ItsInputStream.NETWORKBYTEORDER : ItsInputStream.INTELBYTEORDER;
        ItsInputStream iis = ItsInputStream.create(data, bo);
        // Read once, so every row decoded from this payload carries the same timestamp.
        String timestamp = SerialNumber.getSerialNumber();
        try
        {
            if (skipHeader > 0) {
                iis.skipBytes(skipHeader);
            }
            // Decodes whole records only: with structLength 10 and 25 bytes left after the header,
            // two rows are written and the last 5 bytes are ignored.
            while (iis.available()>=structLength)
            {
                for (int i=0; i<nFields; i++)
                {
                    FieldDescription fd = fields[i];
                    switch (fd.type)
                    {
                        case FieldDescription.INT:
                            sb.append(iis.readInt(fd.length));
                            break;
                        case FieldDescription.UINT:
                            sb.append(iis.readUnsignedInt(fd.length));
                            break;
                        case FieldDescription.FLOAT:
                            sb.append(iis.readFloat());
                            break;
                        case FieldDescription.DOUBLE:
                            sb.append(iis.readDouble());
                            break;
                        case FieldDescription.ENUM:
                            int n = iis.readInt(fd.length);
                            // Labels were quoted when parsed, so they are appended as string
                            // literals.
                            sb.append(fd.enums.get(new Integer(n)));
                            break;
                        case FieldDescription.STRING:
                            // Single quotes are doubled to keep the literal intact: it's becomes
                            // 'it''s'.
                            sb.append("'").append(iis.readAsciiString(fd.length).replace("'", "''")).append("'");
                            break;
                        case FieldDescription.TIMESTAMP:
                            sb.append("'").append(timestamp).append("'");
                            break;
                        case FieldDescription.TIME_T:
                            // time_t holds epoch seconds. Multiplying by the long 1000l gives
                            // milliseconds without int overflow.
                            sb.append("'").append(SerialNumber.getSerialNumber(new java.util.Date(iis.readInt(fd.length) * 1000l))).append("'");
                            break;
                        case FieldDescription.PSTRING:
                            // Reads a length prefix of fd.length bytes, then that many characters.
                            int stringLength = (int)iis.readUnsignedInt(fd.length);
                            sb.append("'").append(iis.readAsciiString(stringLength).replace("'", "''")).append("'");
                            break;
                        case FieldDescription.SKIP:
                            iis.skipBytes(fd.length);
                            // continue skips the comma, matching the column list, which leaves
                            // skip fields out.
                            continue;
                    }
                    sb.append(",");
                }
                // Drops the row's trailing comma and ends the row with ";\n".
                sb.deleteCharAt(sb.length() - 1);
                sb.append(";\n");
            }
        }
        catch (IOException e)
        {
            // A read failure, such as a payload shorter than a pstring claims, is reported as
            // invalid frame data.
            throw new StructDataInvalidException(e.getMessage());
        }
        return sb.toString();
    }
}
