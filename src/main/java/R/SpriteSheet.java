/*
 * Reads a packed resource that starts with an index of named entries, each an offset and a length
 * within that same resource, and turns a named entry's bytes into an Image. The constructor parses
 * the index. loadImage then searches the index and fetches the bytes either by streaming from the
 * start of the resource or, after preload, from an in-memory window of the resource. The decoded
 * result is kept in image for getImage.
 */
package R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteSheet {
   public Image image;
   private String resourcePath;
   private String currentName = "";
   private Token[] entries;
   private byte[] buffer;
   private byte[] imageData;
   private int bufferSize;
   private int bufferStart;
   private boolean buffered;

   public SpriteSheet(String path) {
      this.readIndex(path);
   }

   public Image loadImage(String name) {
      int found = -1;
      this.currentName = name;

      // This is a linear search, so with duplicate names the first entry wins; a miss still
      // records the name in currentName and clears image.
      for(int index = 0; index < this.entries.length; ++index) {
         if (this.entries[index].label.equals(name)) {
            found = index;
            break;
         }
      }

      this.image = null;
      this.imageData = null;
      if (found == -1) {
         System.out.println("There is no image with name '" + name + "'");
         return null;
      } else {
         try {
            int length = this.entries[found].length;
            this.imageData = new byte[length];
            if (this.buffered) {
               // Refills when the entry starts at or before the window start, or ends at or past
               // the window end. With a window at 1000 of size 4096, an entry at 2000 of length
               // 500 ends at 2500, which is below 5096, so it is copied from buffer index 1000.
               if (this.entries[found].offset <= this.bufferStart || this.entries[found].offset + length >= this.bufferStart + this.bufferSize) {
                  this.fillBuffer(this.entries[found].offset);
               }

               // An entry longer than bufferSize makes this copy throw; the catch then leaves
               // image null, and null is returned.
               System.arraycopy(this.buffer, this.entries[found].offset - this.bufferStart, this.imageData, 0, length);
            } else {
               InputStream in = this.getClass().getResourceAsStream(this.resourcePath);
               if (in != null) {
                  // skipBytes and readFully repeat until they have done all that is asked.
                  DataInputStream data = new DataInputStream(in);
                  data.skipBytes(this.entries[found].offset);
                  data.readFully(this.imageData, 0, this.imageData.length);
                  in.close();
               } else {
                  System.out.println("Resource file '" + this.resourcePath + "' not found");
               }
            }

            // Any read or decode failure is caught below, so the caller gets null rather than an
            // exception.
            this.image = Image.createImage(this.imageData, 0, this.imageData.length);
         } catch (Exception e) {
            System.out.println("Exception during image load. Error message is '" + e);
         }

         return this.image;
      }
   }

   public Image getImage() {
      return this.image;
   }

   // Index layout: entry count, then per entry a name, its offset and its length
   private void readIndex(String path) {
      this.resourcePath = path;

      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
         if (in != null) {
            short count = in.readShort();
            this.entries = new Token[count];

            for(int index = 0; index < count; ++index) {
               // The name length is one signed byte, so names hold up to 127 bytes; they are
               // decoded with the platform default charset.
               byte[] nameBytes = new byte[in.readByte()];
               in.readFully(nameBytes, 0, nameBytes.length);
               this.entries[index] = new Token();
               this.entries[index].label = new String(nameBytes);
               this.entries[index].offset = in.readInt();
               this.entries[index].length = in.readInt();
            }

            in.close();
         } else {
            System.out.println("Resource file '" + path + "' not found");
         }
      } catch (Exception e) {
         System.out.println("Exception during resource file load. Error message is '" + e);
      }

   }

   public void preload(int size) {
      this.buffered = true;
      this.bufferSize = size;
      this.buffer = new byte[this.bufferSize];
      // Starting the window at -size puts its end at 0, so offset + length is always at or past it
      // and the first loadImage fills the buffer.
      this.bufferStart = -size;
   }

   private void fillBuffer(int offset) {
      try {
         InputStream in = this.getClass().getResourceAsStream(this.resourcePath);
         // Each fill reopens the resource and skips to offset, so the window always begins at the
         // requested entry.
         this.bufferStart = offset;
         new DataInputStream(in).skipBytes(offset);
         // Past the end of the stream, bytes stay from the previous fill.
         readAll(in, this.buffer);
         in.close();
      } catch (Exception e) {
         System.out.println("Exception during file preload");
      }

   }

   // Reads until data is full or the stream ends, as one read may hand back fewer bytes.
   static void readAll(InputStream in, byte[] data) throws IOException {
      // Stops when the array is full or a read returns 0 or -1; any unfilled tail keeps its
      // earlier contents.
      for (int read = 0, count; read < data.length && (count = in.read(data, read, data.length - read)) > 0; read += count)
         ;
   }
}
