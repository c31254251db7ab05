/*
 * Converts one Japanese or full-width character at a time to its half-width form, using a lookup
 * table built once when the class loads. Keys cover CJK punctuation, most Hiragana and Katakana
 * letters, full-width ASCII, the half-width Katakana forms and the full-width yen sign. Values are
 * strings because a voiced or semi-voiced kana needs a base half-width kana followed by a separate
 * sound mark. toHalfWidth only reads the table and returns null for any character it lacks,
 * including plain ASCII.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class KanaWidthMapper {
        /**
         * Raw map from boxed Character keys to String values, so lookups must box a char the same
         * way or they miss. Several keys share a value, so the table cannot be inverted back to
         * unique full-width characters.
         */
        public static final Map halfWidthMap = new HashMap();
        /**
         * Runs once, before the class is first used, so toHalfWidth never sees a partly filled
         * table. Entries go in ascending key order, one Unicode range after another.
         */
        static
        {
            // The ideographic comma U+3001 and full stop U+3002 map to half-width U+FF64 and
            // U+FF61. The key order is comma then full stop, while the value order is reversed.
            halfWidthMap.put(Character.valueOf((char) 12289), "\uFF64");
            halfWidthMap.put(Character.valueOf((char) 12290), "\uFF61");
            // The corner brackets U+300C and U+300D map to half-width U+FF62 and U+FF63.
            halfWidthMap.put(Character.valueOf((char) 12300), "\uFF62");
            halfWidthMap.put(Character.valueOf((char) 12301), "\uFF63");
            // The wave dash U+301C has no half-width kana form, so it maps to the ASCII tilde.
            halfWidthMap.put(Character.valueOf((char) 12316), "~");
            // Hiragana starts at U+3041. Small and full-size vowels alternate in key order, so the
            // values alternate too: small a gives U+FF67, full a gives U+FF71.
            halfWidthMap.put(Character.valueOf((char) 12353), "\uFF67");
            halfWidthMap.put(Character.valueOf((char) 12354), "\uFF71");
            halfWidthMap.put(Character.valueOf((char) 12355), "\uFF68");
            halfWidthMap.put(Character.valueOf((char) 12356), "\uFF72");
            halfWidthMap.put(Character.valueOf((char) 12357), "\uFF69");
            halfWidthMap.put(Character.valueOf((char) 12358), "\uFF73");
            halfWidthMap.put(Character.valueOf((char) 12359), "\uFF6A");
            halfWidthMap.put(Character.valueOf((char) 12360), "\uFF74");
            halfWidthMap.put(Character.valueOf((char) 12361), "\uFF6B");
            halfWidthMap.put(Character.valueOf((char) 12362), "\uFF75");
            // From the ka row on, each voiceless kana is followed by its voiced form. The voiced
            // form maps to two characters: the voiceless half-width kana plus U+FF9E. For example,
            // key 12364 (U+304C) yields a string of length 2, U+FF76 then U+FF9E.
            halfWidthMap.put(Character.valueOf((char) 12363), "\uFF76");
            halfWidthMap.put(Character.valueOf((char) 12364), "\uFF76\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12365), "\uFF77");
            halfWidthMap.put(Character.valueOf((char) 12366), "\uFF77\uFF9E");
            // Voiceless keys keep one half-width character; only the voiced key right after each
            // one gets the appended mark.
            halfWidthMap.put(Character.valueOf((char) 12367), "\uFF78");
            halfWidthMap.put(Character.valueOf((char) 12368), "\uFF78\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12369), "\uFF79");
            halfWidthMap.put(Character.valueOf((char) 12370), "\uFF79\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12371), "\uFF7A");
            halfWidthMap.put(Character.valueOf((char) 12372), "\uFF7A\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12373), "\uFF7B");
            halfWidthMap.put(Character.valueOf((char) 12374), "\uFF7B\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12375), "\uFF7C");
            halfWidthMap.put(Character.valueOf((char) 12376), "\uFF7C\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12377), "\uFF7D");
            halfWidthMap.put(Character.valueOf((char) 12378), "\uFF7D\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12379), "\uFF7E");
            halfWidthMap.put(Character.valueOf((char) 12380), "\uFF7E\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12381), "\uFF7F");
            halfWidthMap.put(Character.valueOf((char) 12382), "\uFF7F\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12383), "\uFF80");
            halfWidthMap.put(Character.valueOf((char) 12384), "\uFF80\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12385), "\uFF81");
            halfWidthMap.put(Character.valueOf((char) 12386), "\uFF81\uFF9E");
            // Small tsu U+3063 maps to the small half-width tsu U+FF6F. It sits between the voiced
            // chi and tsu, breaking the plain pairs for one key.
            halfWidthMap.put(Character.valueOf((char) 12387), "\uFF6F");
            halfWidthMap.put(Character.valueOf((char) 12388), "\uFF82");
            halfWidthMap.put(Character.valueOf((char) 12389), "\uFF82\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12390), "\uFF83");
            halfWidthMap.put(Character.valueOf((char) 12391), "\uFF83\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12392), "\uFF84");
            halfWidthMap.put(Character.valueOf((char) 12393), "\uFF84\uFF9E");
            // The na row has no voiced forms, so each of its keys maps to one character, U+FF85 to
            // U+FF89.
            halfWidthMap.put(Character.valueOf((char) 12394), "\uFF85");
            halfWidthMap.put(Character.valueOf((char) 12395), "\uFF86");
            halfWidthMap.put(Character.valueOf((char) 12396), "\uFF87");
            halfWidthMap.put(Character.valueOf((char) 12397), "\uFF88");
            halfWidthMap.put(Character.valueOf((char) 12398), "\uFF89");
            // The ha row has three forms per kana: plain, voiced with U+FF9E appended, and
            // semi-voiced with U+FF9F appended. For example, key 12401 gives U+FF8A then U+FF9F.
            halfWidthMap.put(Character.valueOf((char) 12399), "\uFF8A");
            halfWidthMap.put(Character.valueOf((char) 12400), "\uFF8A\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12401), "\uFF8A\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12402), "\uFF8B");
            halfWidthMap.put(Character.valueOf((char) 12403), "\uFF8B\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12404), "\uFF8B\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12405), "\uFF8C");
            halfWidthMap.put(Character.valueOf((char) 12406), "\uFF8C\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12407), "\uFF8C\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12408), "\uFF8D");
            halfWidthMap.put(Character.valueOf((char) 12409), "\uFF8D\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12410), "\uFF8D\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12411), "\uFF8E");
            halfWidthMap.put(Character.valueOf((char) 12412), "\uFF8E\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12413), "\uFF8E\uFF9F");
            // The ma row, like na, maps each key to a single character, U+FF8F to U+FF93.
            halfWidthMap.put(Character.valueOf((char) 12414), "\uFF8F");
            halfWidthMap.put(Character.valueOf((char) 12415), "\uFF90");
            halfWidthMap.put(Character.valueOf((char) 12416), "\uFF91");
            halfWidthMap.put(Character.valueOf((char) 12417), "\uFF92");
            halfWidthMap.put(Character.valueOf((char) 12418), "\uFF93");
            // Small ya, yu and yo alternate with their full-size forms and map to the small
            // half-width forms U+FF6C to U+FF6E.
            halfWidthMap.put(Character.valueOf((char) 12419), "\uFF6C");
            halfWidthMap.put(Character.valueOf((char) 12420), "\uFF94");
            halfWidthMap.put(Character.valueOf((char) 12421), "\uFF6D");
            halfWidthMap.put(Character.valueOf((char) 12422), "\uFF95");
            halfWidthMap.put(Character.valueOf((char) 12423), "\uFF6E");
            halfWidthMap.put(Character.valueOf((char) 12424), "\uFF96");
            // The ra row maps one to one onto U+FF97 to U+FF9B.
            halfWidthMap.put(Character.valueOf((char) 12425), "\uFF97");
            halfWidthMap.put(Character.valueOf((char) 12426), "\uFF98");
            halfWidthMap.put(Character.valueOf((char) 12427), "\uFF99");
            halfWidthMap.put(Character.valueOf((char) 12428), "\uFF9A");
            halfWidthMap.put(Character.valueOf((char) 12429), "\uFF9B");
            // Small wa and wa both map to U+FF9C because half-width Katakana has no small wa; the
            // size difference is lost.
            halfWidthMap.put(Character.valueOf((char) 12430), "\uFF9C");
            halfWidthMap.put(Character.valueOf((char) 12431), "\uFF9C");
            // The old kana wi and we (U+3090, U+3091) have no half-width forms and fall back to
            // half-width i and e.
            halfWidthMap.put(Character.valueOf((char) 12432), "\uFF72");
            halfWidthMap.put(Character.valueOf((char) 12433), "\uFF74");
            // Wo maps to U+FF66 and n to U+FF9D, which ends the Hiragana letters at U+3093.
            halfWidthMap.put(Character.valueOf((char) 12434), "\uFF66");
            halfWidthMap.put(Character.valueOf((char) 12435), "\uFF9D");
            // Keys jump to U+309B and U+309C, the stand-alone voiced and semi-voiced marks. They
            // map to the same U+FF9E and U+FF9F that are appended to voiced kana above.
            halfWidthMap.put(Character.valueOf((char) 12443), "\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12444), "\uFF9F");
            // Katakana starts at U+30A1, exactly 96 code points above Hiragana's U+3041 (12449
            // minus 12353). Each Katakana key up to U+30F3 maps to the same value as the Hiragana
            // key 96 below it, so both scripts end up as half-width Katakana.
            halfWidthMap.put(Character.valueOf((char) 12449), "\uFF67");
            halfWidthMap.put(Character.valueOf((char) 12450), "\uFF71");
            halfWidthMap.put(Character.valueOf((char) 12451), "\uFF68");
            halfWidthMap.put(Character.valueOf((char) 12452), "\uFF72");
            halfWidthMap.put(Character.valueOf((char) 12453), "\uFF69");
            halfWidthMap.put(Character.valueOf((char) 12454), "\uFF73");
            halfWidthMap.put(Character.valueOf((char) 12455), "\uFF6A");
            halfWidthMap.put(Character.valueOf((char) 12456), "\uFF74");
            halfWidthMap.put(Character.valueOf((char) 12457), "\uFF6B");
            halfWidthMap.put(Character.valueOf((char) 12458), "\uFF75");
            halfWidthMap.put(Character.valueOf((char) 12459), "\uFF76");
            // As in Hiragana, voiced Katakana give two characters. For example, key 12460 (U+30AC)
            // gives U+FF76 then U+FF9E.
            halfWidthMap.put(Character.valueOf((char) 12460), "\uFF76\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12461), "\uFF77");
            halfWidthMap.put(Character.valueOf((char) 12462), "\uFF77\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12463), "\uFF78");
            halfWidthMap.put(Character.valueOf((char) 12464), "\uFF78\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12465), "\uFF79");
            halfWidthMap.put(Character.valueOf((char) 12466), "\uFF79\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12467), "\uFF7A");
            halfWidthMap.put(Character.valueOf((char) 12468), "\uFF7A\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12469), "\uFF7B");
            halfWidthMap.put(Character.valueOf((char) 12470), "\uFF7B\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12471), "\uFF7C");
            halfWidthMap.put(Character.valueOf((char) 12472), "\uFF7C\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12473), "\uFF7D");
            halfWidthMap.put(Character.valueOf((char) 12474), "\uFF7D\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12475), "\uFF7E");
            halfWidthMap.put(Character.valueOf((char) 12476), "\uFF7E\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12477), "\uFF7F");
            halfWidthMap.put(Character.valueOf((char) 12478), "\uFF7F\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12479), "\uFF80");
            halfWidthMap.put(Character.valueOf((char) 12480), "\uFF80\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12481), "\uFF81");
            halfWidthMap.put(Character.valueOf((char) 12482), "\uFF81\uFF9E");
            // Small tsu U+30C3 maps to U+FF6F, the same value as Hiragana's small tsu.
            halfWidthMap.put(Character.valueOf((char) 12483), "\uFF6F");
            halfWidthMap.put(Character.valueOf((char) 12484), "\uFF82");
            halfWidthMap.put(Character.valueOf((char) 12485), "\uFF82\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12486), "\uFF83");
            halfWidthMap.put(Character.valueOf((char) 12487), "\uFF83\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12488), "\uFF84");
            halfWidthMap.put(Character.valueOf((char) 12489), "\uFF84\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12490), "\uFF85");
            halfWidthMap.put(Character.valueOf((char) 12491), "\uFF86");
            halfWidthMap.put(Character.valueOf((char) 12492), "\uFF87");
            halfWidthMap.put(Character.valueOf((char) 12493), "\uFF88");
            halfWidthMap.put(Character.valueOf((char) 12494), "\uFF89");
            // The Katakana ha row again uses three forms, appending U+FF9E for voiced keys and
            // U+FF9F for semi-voiced keys.
            halfWidthMap.put(Character.valueOf((char) 12495), "\uFF8A");
            halfWidthMap.put(Character.valueOf((char) 12496), "\uFF8A\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12497), "\uFF8A\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12498), "\uFF8B");
            halfWidthMap.put(Character.valueOf((char) 12499), "\uFF8B\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12500), "\uFF8B\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12501), "\uFF8C");
            halfWidthMap.put(Character.valueOf((char) 12502), "\uFF8C\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12503), "\uFF8C\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12504), "\uFF8D");
            halfWidthMap.put(Character.valueOf((char) 12505), "\uFF8D\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12506), "\uFF8D\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12507), "\uFF8E");
            halfWidthMap.put(Character.valueOf((char) 12508), "\uFF8E\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 12509), "\uFF8E\uFF9F");
            halfWidthMap.put(Character.valueOf((char) 12510), "\uFF8F");
            halfWidthMap.put(Character.valueOf((char) 12511), "\uFF90");
            halfWidthMap.put(Character.valueOf((char) 12512), "\uFF91");
            halfWidthMap.put(Character.valueOf((char) 12513), "\uFF92");
            halfWidthMap.put(Character.valueOf((char) 12514), "\uFF93");
            halfWidthMap.put(Character.valueOf((char) 12515), "\uFF6C");
            halfWidthMap.put(Character.valueOf((char) 12516), "\uFF94");
            halfWidthMap.put(Character.valueOf((char) 12517), "\uFF6D");
            halfWidthMap.put(Character.valueOf((char) 12518), "\uFF95");
            halfWidthMap.put(Character.valueOf((char) 12519), "\uFF6E");
            halfWidthMap.put(Character.valueOf((char) 12520), "\uFF96");
            halfWidthMap.put(Character.valueOf((char) 12521), "\uFF97");
            halfWidthMap.put(Character.valueOf((char) 12522), "\uFF98");
            halfWidthMap.put(Character.valueOf((char) 12523), "\uFF99");
            halfWidthMap.put(Character.valueOf((char) 12524), "\uFF9A");
            halfWidthMap.put(Character.valueOf((char) 12525), "\uFF9B");
            // Small wa and wa share U+FF9C here too.
            halfWidthMap.put(Character.valueOf((char) 12526), "\uFF9C");
            halfWidthMap.put(Character.valueOf((char) 12527), "\uFF9C");
            halfWidthMap.put(Character.valueOf((char) 12528), "\uFF72");
            halfWidthMap.put(Character.valueOf((char) 12529), "\uFF74");
            halfWidthMap.put(Character.valueOf((char) 12530), "\uFF66");
            halfWidthMap.put(Character.valueOf((char) 12531), "\uFF9D");
            // Vu U+30F4 becomes half-width u plus U+FF9E. It has no Hiragana counterpart in the
            // table, so it is the one Katakana key above U+30F3 without a matching Hiragana key.
            halfWidthMap.put(Character.valueOf((char) 12532), "\uFF73\uFF9E");
            // Small ka and small ke (U+30F5, U+30F6) have no small half-width forms and map to
            // full-size half-width ka and ke.
            halfWidthMap.put(Character.valueOf((char) 12533), "\uFF76");
            halfWidthMap.put(Character.valueOf((char) 12534), "\uFF79");
            // The middle dot U+30FB and the prolonged sound mark U+30FC map to U+FF65 and U+FF70.
            // Keys U+30F7 to U+30FA are not in the table.
            halfWidthMap.put(Character.valueOf((char) 12539), "\uFF65");
            halfWidthMap.put(Character.valueOf((char) 12540), "\uFF70");
            // Full-width ASCII U+FF01 to U+FF5E maps to ASCII '!' through '~'. Each result is the
            // key minus 65248 (0xFEE0); for example, 65281 minus 65248 is 33, the code of '!'.
            halfWidthMap.put(Character.valueOf((char) 65281), "!");
            halfWidthMap.put(Character.valueOf((char) 65282), "\"");
            halfWidthMap.put(Character.valueOf((char) 65283), "#");
            halfWidthMap.put(Character.valueOf((char) 65284), "$");
            halfWidthMap.put(Character.valueOf((char) 65285), "%");
            halfWidthMap.put(Character.valueOf((char) 65286), "&");
            halfWidthMap.put(Character.valueOf((char) 65287), "'");
            halfWidthMap.put(Character.valueOf((char) 65288), "(");
            halfWidthMap.put(Character.valueOf((char) 65289), ")");
            halfWidthMap.put(Character.valueOf((char) 65290), "*");
            halfWidthMap.put(Character.valueOf((char) 65291), "+");
            halfWidthMap.put(Character.valueOf((char) 65292), ",");
            halfWidthMap.put(Character.valueOf((char) 65293), "-");
            halfWidthMap.put(Character.valueOf((char) 65294), ".");
            halfWidthMap.put(Character.valueOf((char) 65295), "/");
            // Full-width digits use the same offset: 65296 minus 65248 is 48, the code of '0'.
            halfWidthMap.put(Character.valueOf((char) 65296), "0");
            halfWidthMap.put(Character.valueOf((char) 65297), "1");
            halfWidthMap.put(Character.valueOf((char) 65298), "2");
            halfWidthMap.put(Character.valueOf((char) 65299), "3");
            halfWidthMap.put(Character.valueOf((char) 65300), "4");
            halfWidthMap.put(Character.valueOf((char) 65301), "5");
            halfWidthMap.put(Character.valueOf((char) 65302), "6");
            halfWidthMap.put(Character.valueOf((char) 65303), "7");
            halfWidthMap.put(Character.valueOf((char) 65304), "8");
            halfWidthMap.put(Character.valueOf((char) 65305), "9");
            halfWidthMap.put(Character.valueOf((char) 65306), ":");
            halfWidthMap.put(Character.valueOf((char) 65307), ";");
            halfWidthMap.put(Character.valueOf((char) 65308), "<");
            halfWidthMap.put(Character.valueOf((char) 65309), "=");
            halfWidthMap.put(Character.valueOf((char) 65310), ">");
            halfWidthMap.put(Character.valueOf((char) 65311), "?");
            halfWidthMap.put(Character.valueOf((char) 65312), "@");
            // Upper-case letters: 65313 minus 65248 is 65, the code of 'A'.
            halfWidthMap.put(Character.valueOf((char) 65313), "A");
            halfWidthMap.put(Character.valueOf((char) 65314), "B");
            halfWidthMap.put(Character.valueOf((char) 65315), "C");
            halfWidthMap.put(Character.valueOf((char) 65316), "D");
            halfWidthMap.put(Character.valueOf((char) 65317), "E");
            halfWidthMap.put(Character.valueOf((char) 65318), "F");
            halfWidthMap.put(Character.valueOf((char) 65319), "G");
            halfWidthMap.put(Character.valueOf((char) 65320), "H");
            halfWidthMap.put(Character.valueOf((char) 65321), "I");
            halfWidthMap.put(Character.valueOf((char) 65322), "J");
            halfWidthMap.put(Character.valueOf((char) 65323), "K");
            halfWidthMap.put(Character.valueOf((char) 65324), "L");
            halfWidthMap.put(Character.valueOf((char) 65325), "M");
            halfWidthMap.put(Character.valueOf((char) 65326), "N");
            halfWidthMap.put(Character.valueOf((char) 65327), "O");
            halfWidthMap.put(Character.valueOf((char) 65328), "P");
            halfWidthMap.put(Character.valueOf((char) 65329), "Q");
            halfWidthMap.put(Character.valueOf((char) 65330), "R");
            halfWidthMap.put(Character.valueOf((char) 65331), "S");
            halfWidthMap.put(Character.valueOf((char) 65332), "T");
            halfWidthMap.put(Character.valueOf((char) 65333), "U");
            halfWidthMap.put(Character.valueOf((char) 65334), "V");
            halfWidthMap.put(Character.valueOf((char) 65335), "W");
            halfWidthMap.put(Character.valueOf((char) 65336), "X");
            halfWidthMap.put(Character.valueOf((char) 65337), "Y");
            halfWidthMap.put(Character.valueOf((char) 65338), "Z");
            halfWidthMap.put(Character.valueOf((char) 65339), "[");
            // The Java literal here is one backslash, code 92, which is 65340 minus 65248.
            halfWidthMap.put(Character.valueOf((char) 65340), "\\");
            halfWidthMap.put(Character.valueOf((char) 65341), "]");
            halfWidthMap.put(Character.valueOf((char) 65342), "^");
            halfWidthMap.put(Character.valueOf((char) 65343), "_");
            halfWidthMap.put(Character.valueOf((char) 65344), "`");
            // Lower-case letters: 65345 minus 65248 is 97, the code of 'a'.
            halfWidthMap.put(Character.valueOf((char) 65345), "a");
            halfWidthMap.put(Character.valueOf((char) 65346), "b");
            halfWidthMap.put(Character.valueOf((char) 65347), "c");
            halfWidthMap.put(Character.valueOf((char) 65348), "d");
            halfWidthMap.put(Character.valueOf((char) 65349), "e");
            halfWidthMap.put(Character.valueOf((char) 65350), "f");
            halfWidthMap.put(Character.valueOf((char) 65351), "g");
            halfWidthMap.put(Character.valueOf((char) 65352), "h");
            halfWidthMap.put(Character.valueOf((char) 65353), "i");
            halfWidthMap.put(Character.valueOf((char) 65354), "j");
            halfWidthMap.put(Character.valueOf((char) 65355), "k");
            halfWidthMap.put(Character.valueOf((char) 65356), "l");
            halfWidthMap.put(Character.valueOf((char) 65357), "m");
            halfWidthMap.put(Character.valueOf((char) 65358), "n");
            halfWidthMap.put(Character.valueOf((char) 65359), "o");
            halfWidthMap.put(Character.valueOf((char) 65360), "p");
            halfWidthMap.put(Character.valueOf((char) 65361), "q");
            halfWidthMap.put(Character.valueOf((char) 65362), "r");
            halfWidthMap.put(Character.valueOf((char) 65363), "s");
            halfWidthMap.put(Character.valueOf((char) 65364), "t");
            halfWidthMap.put(Character.valueOf((char) 65365), "u");
            halfWidthMap.put(Character.valueOf((char) 65366), "v");
            halfWidthMap.put(Character.valueOf((char) 65367), "w");
            halfWidthMap.put(Character.valueOf((char) 65368), "x");
            halfWidthMap.put(Character.valueOf((char) 65369), "y");
            halfWidthMap.put(Character.valueOf((char) 65370), "z");
            halfWidthMap.put(Character.valueOf((char) 65371), "{");
            halfWidthMap.put(Character.valueOf((char) 65372), "|");
            halfWidthMap.put(Character.valueOf((char) 65373), "}");
            // The full-width range ends at U+FF5E, the tilde. U+FF5F and U+FF60 are not keys, so
            // toHalfWidth returns null for them.
            halfWidthMap.put(Character.valueOf((char) 65374), "~");
            // Half-width Katakana U+FF61 to U+FF9F map to themselves, so text that is already half
            // width comes back unchanged rather than as null. Each value is the one-character
            // string of its own key.
            halfWidthMap.put(Character.valueOf((char) 65377), "\uFF61");
            halfWidthMap.put(Character.valueOf((char) 65378), "\uFF62");
            halfWidthMap.put(Character.valueOf((char) 65379), "\uFF63");
            halfWidthMap.put(Character.valueOf((char) 65380), "\uFF64");
            halfWidthMap.put(Character.valueOf((char) 65381), "\uFF65");
            halfWidthMap.put(Character.valueOf((char) 65382), "\uFF66");
            halfWidthMap.put(Character.valueOf((char) 65383), "\uFF67");
            halfWidthMap.put(Character.valueOf((char) 65384), "\uFF68");
            halfWidthMap.put(Character.valueOf((char) 65385), "\uFF69");
            halfWidthMap.put(Character.valueOf((char) 65386), "\uFF6A");
            halfWidthMap.put(Character.valueOf((char) 65387), "\uFF6B");
            halfWidthMap.put(Character.valueOf((char) 65388), "\uFF6C");
            halfWidthMap.put(Character.valueOf((char) 65389), "\uFF6D");
            halfWidthMap.put(Character.valueOf((char) 65390), "\uFF6E");
            halfWidthMap.put(Character.valueOf((char) 65391), "\uFF6F");
            halfWidthMap.put(Character.valueOf((char) 65392), "\uFF70");
            halfWidthMap.put(Character.valueOf((char) 65393), "\uFF71");
            halfWidthMap.put(Character.valueOf((char) 65394), "\uFF72");
            halfWidthMap.put(Character.valueOf((char) 65395), "\uFF73");
            halfWidthMap.put(Character.valueOf((char) 65396), "\uFF74");
            halfWidthMap.put(Character.valueOf((char) 65397), "\uFF75");
            halfWidthMap.put(Character.valueOf((char) 65398), "\uFF76");
            halfWidthMap.put(Character.valueOf((char) 65399), "\uFF77");
            halfWidthMap.put(Character.valueOf((char) 65400), "\uFF78");
            halfWidthMap.put(Character.valueOf((char) 65401), "\uFF79");
            halfWidthMap.put(Character.valueOf((char) 65402), "\uFF7A");
            halfWidthMap.put(Character.valueOf((char) 65403), "\uFF7B");
            halfWidthMap.put(Character.valueOf((char) 65404), "\uFF7C");
            halfWidthMap.put(Character.valueOf((char) 65405), "\uFF7D");
            halfWidthMap.put(Character.valueOf((char) 65406), "\uFF7E");
            halfWidthMap.put(Character.valueOf((char) 65407), "\uFF7F");
            // For example, 65408 is U+FF80 and maps to the string holding U+FF80.
            halfWidthMap.put(Character.valueOf((char) 65408), "\uFF80");
            halfWidthMap.put(Character.valueOf((char) 65409), "\uFF81");
            halfWidthMap.put(Character.valueOf((char) 65410), "\uFF82");
            halfWidthMap.put(Character.valueOf((char) 65411), "\uFF83");
            halfWidthMap.put(Character.valueOf((char) 65412), "\uFF84");
            halfWidthMap.put(Character.valueOf((char) 65413), "\uFF85");
            halfWidthMap.put(Character.valueOf((char) 65414), "\uFF86");
            halfWidthMap.put(Character.valueOf((char) 65415), "\uFF87");
            halfWidthMap.put(Character.valueOf((char) 65416), "\uFF88");
            halfWidthMap.put(Character.valueOf((char) 65417), "\uFF89");
            halfWidthMap.put(Character.valueOf((char) 65418), "\uFF8A");
            halfWidthMap.put(Character.valueOf((char) 65419), "\uFF8B");
            halfWidthMap.put(Character.valueOf((char) 65420), "\uFF8C");
            halfWidthMap.put(Character.valueOf((char) 65421), "\uFF8D");
            halfWidthMap.put(Character.valueOf((char) 65422), "\uFF8E");
            halfWidthMap.put(Character.valueOf((char) 65423), "\uFF8F");
            halfWidthMap.put(Character.valueOf((char) 65424), "\uFF90");
            halfWidthMap.put(Character.valueOf((char) 65425), "\uFF91");
            halfWidthMap.put(Character.valueOf((char) 65426), "\uFF92");
            halfWidthMap.put(Character.valueOf((char) 65427), "\uFF93");
            halfWidthMap.put(Character.valueOf((char) 65428), "\uFF94");
            halfWidthMap.put(Character.valueOf((char) 65429), "\uFF95");
            halfWidthMap.put(Character.valueOf((char) 65430), "\uFF96");
            halfWidthMap.put(Character.valueOf((char) 65431), "\uFF97");
            halfWidthMap.put(Character.valueOf((char) 65432), "\uFF98");
            halfWidthMap.put(Character.valueOf((char) 65433), "\uFF99");
            halfWidthMap.put(Character.valueOf((char) 65434), "\uFF9A");
            halfWidthMap.put(Character.valueOf((char) 65435), "\uFF9B");
            halfWidthMap.put(Character.valueOf((char) 65436), "\uFF9C");
            halfWidthMap.put(Character.valueOf((char) 65437), "\uFF9D");
            // The half-width sound marks also map to themselves. A two-character voiced value from
            // above can therefore be fed back one char at a time and each char still converts.
            halfWidthMap.put(Character.valueOf((char) 65438), "\uFF9E");
            halfWidthMap.put(Character.valueOf((char) 65439), "\uFF9F");
            // The full-width yen sign U+FFE5 maps to one backslash, not to a yen sign.
            halfWidthMap.put(Character.valueOf((char) 65509), "\\");
        } 

        /**
         * Looks up a single char and returns a string one or two characters long, or null when the
         * char is not a key. For example, 'A' (65) gives null, while U+FF21 gives "A".
         */
        public static String toHalfWidth(char c)
        {
            // No null value is ever stored, so a null result always means the char has no entry.
            if (halfWidthMap.containsKey(Character.valueOf(c)))
                return (String)halfWidthMap.get(Character.valueOf(c));
            else
                return null;
        }   
}
