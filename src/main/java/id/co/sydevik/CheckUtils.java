/*
 * Places a tag in a list kept in sorted order, using a binary search over a key made of each tag's
 * reserved, EPC and TID strings joined together. It also reports, through a one-element array,
 * whether an equal key already exists. compareBytes sets the order: unsigned bytes first, then
 * length.
 */
package id.co.sydevik;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

public class CheckUtils {

    /**
     * tagList must already be sorted ascending by this key, and isExistEqual needs at least one
     * slot. The result is the index of the equal tag, or the position where inserting src keeps
     * the list sorted.
     */
    public static int getInsertIndex(List<UHFTAGInfo> tagList, UHFTAGInfo src, boolean[] isExistEqual) {
        int insertIndex = 0;
        if (tagList.size() == 0) {
            insertIndex = 0;
            isExistEqual[0] = false;
        } else {
            int startPos = 0, endPos = tagList.size() - 1;
            int tmpIndex = 0;
            while (true) {
                tmpIndex = (startPos + endPos) / 2;
                // The key is rebuilt on every pass from String concatenation, and getBytes uses
                // the platform default charset.
                byte[] arr1 = (src.getReserved() + src.getEPC() + src.getTid()).getBytes(), arr2 = (tagList.get(tmpIndex).getReserved() + tagList.get(tmpIndex).getEPC() + tagList.get(tmpIndex).getTid()).getBytes();
                //1>2 return 1;1<2 return -1;1=2,len1>len2 return 2;len1=len2 return 0;len1<len2 return -2;
                int compRet = compareBytes(arr1, arr2);
                if (compRet == 0) {
                    insertIndex = tmpIndex;
                    isExistEqual[0] = true;
                    break;
                }
                // Take keys "A","C","E" and src "D": mid 1 ("C") gives 1, so start becomes 2; mid
                // 2 ("E") gives -1, and since tmpIndex equals startPos, the insert index is 2.
                if (compRet == 1 || compRet == 2) {//后
                    if (tmpIndex == endPos) {
                        insertIndex = tmpIndex + 1;
                        isExistEqual[0] = false;
                        break;
                    } else {
                        startPos = tmpIndex + 1;// 把开始位置设置为目标的后一个位置
                        continue;
                    }
                } else if (compRet == -1 || compRet == -2) {//前
                    if (tmpIndex == startPos) {
                        insertIndex = tmpIndex;
                        isExistEqual[0] = false;
                        break;
                    } else {
                        endPos = tmpIndex - 1;// 把结束位置设置为目标的前一个位置
                        continue;
                    }
                }
            }
        }
        return insertIndex;
    }

    /**
     * 依次比较两个字节数组中的每一个字节的大小，如果大于对方则返回1，小于对方则返回-1，如果相等，比较长度，1>2 return 1;1<2 return -1;1=2,len1>len2 return 2;len1=len2 return 0;len1<len2 return -2;
     *
     * @param arr1
     * @param arr2
     */
    private static int compareBytes(byte[] arr1, byte[] arr2) {
        int arrLen = arr1.length < arr2.length ? arr1.length : arr2.length;
        for (int i = 0; i < arrLen; i++) {
            // Masking with 0xff compares the bytes as unsigned values, so 0x80 sorts after 0x7F.
            int byteA = arr1[i] & 0xff;
            int byteB = arr2[i] & 0xff;
            if (byteA > byteB) {
                return 1;
            }
            if (byteA < byteB) {
                return -1;
            }
        }
        // With an equal common prefix, the shorter array sorts first, so "AB" comes before "ABC".
        if (arr1.length > arr2.length) {
            return 2;
        }
        if (arr1.length < arr2.length) {
            return -2;
        }
        return 0;
    }


}
