/*
 * Reads classpath resources and CR-terminated text lines through a DataInputStream subclass.
 * readResource copies a whole resource into a byte array. readLineBytes reads one line and sets
 * the public eof flag when the stream ends, and readLines polls that flag to stop. readLineArray
 * copies the lines into a String array. The static instance, built lazily over a one-byte stream,
 * is used only for its Class, from which resources are opened by name.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

public class ResourceReader extends DataInputStream
{
    public boolean eof = false;
    
    private static boolean initialized = false;
    private static ResourceReader instance = null;

    public ResourceReader(InputStream input)
    {
        super(input);
    }

    public static void init()
    {
        instance = new ResourceReader(new ByteArrayInputStream(new byte[]{0}));
        initialized = true;
    }

    public static byte[] readResource(String resource)
    {
        try
        {
            if(!initialized)
            {
                init();
            }
            ResourceReader reader = new ResourceReader(instance.getClass().getResourceAsStream(resource));
            byte[] data = reader.readAll();
            reader.close();
            reader = null;
            System.gc();
            return data;
        }
        catch(Exception e)
        {
            // Any exception that reaches here is printed and yields null instead of data.
            System.out.println("file error");
            e.printStackTrace();
            return null;
        }
    }

    public byte[] readAll()
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            for(;;)
            {
                // The loop ends only through an exception. EOFException keeps the bytes read so
                // far, while any other exception returns null and discards them.
                bout.write(readByte());
            }
        }
        catch(EOFException e)
        {
            eof = true;
        }
        catch(Exception e)
        {
            return null;
        }
        return bout.toByteArray();
    }

    public byte[] readLineBytes()
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            byte b = 0;

            // The byte after the CR is consumed without being checked, which fits CR LF line ends.
            while((b = readByte()) != 13) // CR
            {
                bout.write(b);
            }
            readByte();
        }
        catch(EOFException e)
        {
            // If the stream ends without a CR, the partial line is returned. A text ending in CR
            // LF therefore yields a final empty line from readLines.
            eof = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bout.toByteArray();
    }

    public String readLineText()
    {
        try
        {
            // Bytes are decoded with the platform's default character encoding.
            return new String(readLineBytes());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public Vector readLines()
    {
        try
        {
            Vector lines = new Vector();
            // eof is set only when a read reaches the end, so a reader that has already finished
            // returns an empty Vector.
            while(!eof)
            {
                lines.addElement(readLineText());
            }
            return lines;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    public String[] readLineArray()
    {
        try
        {
            Vector lines = readLines();
            String[] array = new String[lines.size()];
            for(int i = 0; i < array.length; ++i)
            {
                array[i] = (String)lines.elementAt(i);
            }
            return array;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
