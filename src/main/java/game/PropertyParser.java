/*
 * Reads values from text made of "key = value" lines and turns comma-separated number strings into
 * bytes. getValue finds the key at the start of the text or at the start of a line and returns the
 * trimmed rest of that line. The numeric getters parse that result. parseByteList counts commas to
 * size the array that parseBytes fills.
 */
package game;

public class PropertyParser
{

    public static String getValue(String key, String properties)
    {
        String data = properties;
        int start = data.indexOf(key + " = ");
        if(start == -1)
        {
            // A missing key gives "", on which the numeric getters throw NumberFormatException.
            return "";
        }
        // A match that does not follow a newline sits inside a longer key, as "maxspeed = " does
        // when looking for "speed". The search is then repeated with a leading newline required.
        if(start != 0 && data.charAt(start - 1) != '\n')
        {
            start = data.indexOf("\n" + key + " = ");
            if(start == -1)
            {
                return "";
            }
        }
        // Skips the key and " = ". In the newline case start sits on the '\n', so this lands on
        // the space before the value, which trim then removes.
        start += key.length() + 3;
        // The value ends at the newline, or at the end of the text on the last line.
        int end = data.indexOf("\n", start);
        if(end == -1) end = data.length();
        return data.substring(start, end).trim();
    }

    public static byte getByte(String key, String properties)
    {
        // The int is narrowed to a byte, so "200" becomes -56.
        return (byte)Integer.parseInt(getValue(key, properties));
    }
    
    public static int getInt(String key, String properties)
    {
        return Integer.parseInt(getValue(key, properties));
    }
    
    public static short getShort(String key, String properties)
    {
        return Short.parseShort(getValue(key, properties));
    }

    public static byte[] parseBytes(String bytestring, int number)
    {
        byte[] bytes = new byte[number];
        for(int i = 0; i < number; ++i)
        {
            // Every value must be followed by a comma. For example, "1,2," with number 2 gives {1,
            // 2}.
            bytes[i] = (byte)Integer.parseInt(bytestring.substring(0,bytestring.indexOf(',')));
            bytestring = bytestring.substring(bytestring.indexOf(',') + 1,bytestring.length());
        }
        return bytes;
    }

    public static byte[] parseByteList(String bytestring)
    {
        // The added comma ends the last value and is counted with the others, so "5,-3" becomes
        // "5,-3," and gives 2 values.
        bytestring = bytestring + ",";
        int number = 0;
        for(int i = 0; i < bytestring.length(); ++i)
        {
            if(bytestring.charAt(i) == ',')
            {
                number++;
            }
        }
        return parseBytes(bytestring, number);
    }
}
