package R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextLoader {

   public void init() {
   }

   public String readHelpText() {
      // Reads at most 1041 bytes; a longer help text is cut short, and unused bytes stay zero and
      // become part of the string.
      byte[] data = new byte[1041];

      try {
         InputStream in = this.getClass().getResourceAsStream("/R/res/help");
         // A missing resource gives a null stream and an uncaught NullPointerException.
         SpriteSheet.readAll(in, data);
         in.close();
      } catch (IOException e) {
      }

      return new String(data);
   }

   // Splits the text at each '#' into GameLoop.battleMessages
   public void parseTokens(String text) {
      int end = 0;
      int start = 0;
      int count = 0;

      // Counts '#' separators after the start of the text; text after the last '#' is never
      // counted, so a trailing field without a closing '#' is dropped.
      while ((end = text.indexOf('#', start + 1)) != -1 && start != -1) {
         start = end;
         ++count;
      }

      start = 0;
      GameLoop.battleMessages = new String[count];

      for(int index = 0; index < count; ++index) {
         end = text.indexOf('#', start + 1);
         if (end == -1 || start == -1) {
            break;
         }

         // Each piece runs from one '#' up to the next, so it starts with '#' except the first,
         // which is stripped below.
         GameLoop.battleMessages[index] = text.substring(start, end);
         // An empty piece from two adjacent '#' would make charAt(0) throw.
         if (GameLoop.battleMessages[index] != null && GameLoop.battleMessages[index].charAt(0) == '#') {
            GameLoop.battleMessages[index] = GameLoop.battleMessages[index].substring(1);
         }

         start = end;
      }

   }

   // Reads the ((index + 1) / 2)-th UTF record of the resource and parses it
   public void showDialog(String path, int index) {
      // Index pairs share one record: index 1 and 2 give record 1, 3 and 4 give record 2; index 0
      // gives 0 and so never matches.
      int lineNumber = (index + 1) / 2;
      InputStream in = this.getClass().getResourceAsStream(path);
      int count = 0;

      try {
         DataInputStream data = new DataInputStream(in);
         String line;

         // readUTF never returns null; the loop ends when EOFException is thrown and caught,
         // leaving battleMessages unchanged.
         while((line = data.readUTF()) != null) {
            ++count;
            if (count == lineNumber) {
               this.parseTokens(line);
               break;
            }
         }

         data.close();
      } catch (Exception e) {
         // A record that is not found ends in EOFException; the stream is closed here too.
         try {
            in.close();
         } catch (Exception closing) {
         }
      }

   }
}
