/*
 * Holds the app's fixed Indonesian user-facing texts as compile-time constants in a companion
 * object, so they can be read as StringCodeUtils.NAME without creating an instance. The groups
 * follow the section comments: labels and permission reasons, notification messages, and a long
 * consent text listing five permissions. No code runs here; every member is a const val String.
 */
package com.jalteZa.driverKU.util

/**
 * The class has no members of its own, and only its companion object carries data.
 */
class StringCodeUtils {

     /**
      * Kotlin inlines const val values into each place that uses them, so any code reading these
      * must be recompiled after a text changes.
      */
     companion object {
         //NUMBER REQUEST
         const val NUMBER_REQ = "0000000000"

         //BETWEEN CODE
         const val TEXT_WELCOME = "Selamat Datang Di WeBe - Driver"
         /**
          * Each PERMISSION_ text gives the reason for one permission: phone calls with customers,
          * camera or file access for the profile photo, contacts, audio alerts and location.
          */
         const val PERMISSION_PHONE = "Untuk anda nantinya melakukan panggilan telepon dengan pelanggan"
         const val PERMISSION_CAMERA = "Untuk anda nantinya mengganti foto profile driver anda melalui kamera"
         const val PERMISSION_MEDIA = "Untuk anda nantinya mengganti foto profile driver anda melalui pengelola file"
         const val PERMISSION_CALL = "Deal number anda belum di izinkan, bantu kami untuk mengaktifkan deal number anda, agar anda dapat telp customer."
         const val PERMISSION_PHONE_BOOK = "Untuk memberikan informasi kontak anda kepada customer"
         const val PERMISSION_AUDIO = "Untuk anda nantinya mendapat pemberitahuan jika anda medapat sebuah order"
         /**
          * Says location may be collected even after the app is closed; keep this consistent with
          * item 1 of ALLOW_PERMISSION.
          */
         const val PERMISSION_LOCATION = "Aplikasi WeBe - Driver akan menggunakan lokasi Anda untuk melacak posisi anda kepada pelanggan. Lokasi Anda dapat dikumpulkan meskipun Anda menutup aplikasi. Untuk mengetahui kebijakan pengelolaan data, silakan lihat Persyaratan Privasi."
         /**
          * The _PIN texts are nouns for map markers ("Destination", "Pick-up"), while PICK_UP and
          * DELIVER below are verb forms for the trip stage.
          */
         const val DESTINATION_PIN = "Tujuan"
         const val PICK_UP_PIN = "Penjemputan"
         const val PICK_UP = "Menjemput"
         const val DELIVER = "Mengantar"
         const val BETWEEN = "Antar"
         const val YES = "Ya"
         const val NO = "Tidak"
         const val NAME_BANK = "No Rekening BCA"
         /**
          * Unlike its neighbours, this value is the English word in capitals rather than an
          * Indonesian label.
          */
         const val FINISH = "FINISH"
         const val PENDING = "Nanti"

         //NOTIF CODE
         const val PROSES = "Harap tunggu sebentar.."
         /**
          * Status messages for work in progress, success, lost connection, invalid input and
          * contacting customer service.
          */
         const val SUCCESS = "Anda telah berhasil, trimakasih.."
         const val NOT_CONNECTION = "Maaf, periksa koneksi internet anda kembali, trimakasih.."
         const val FILED_DATA = "Isi data dengan benar."
         const val CALL_DEVELOPMENT = "Maaf, tolong hubungi customer service, trimakasih.."
         const val DEVELOPMENT = "Menu ini masih tahap development"
         /**
          * Paired labels for the two states of receiving orders and not receiving them.
          */
         const val ORDER = "Menerima Order"
         const val NOT_ORDER = "Tidak Menerima Order"
         const val MY_LOCATION = "Lokasi Saya"
         const val DONE = "Selesai"

         //PERMISSION CODE
         const val ALLOW_PERMISSION = "Demi kelancaran dalam menggunakan aplikasi driver, aplikasi akan meminta izin beberapa akses berikut:\n" +
                 "\n" +
                 "1. Izin Akses Lokasi\n" +
                 "   Aplikasi driver ini akan mengirimkan data lokasi anda pada latar belakang lokasi untuk dapat mengetahui lokasi anda baik pada saat pencarian driver terdekat, penjemputan, pengantaran maupun keselamatan mitra kami. Data lokasi anda tetap akan dikirim ke server meskipun anda menutup aplikasi ini atau sedang tidak digunakan. Anda dapat merubah ijin ini pada menu pengaturan aplikasi android ataupun menghapus aplikasi ini.\n" +
                 "\n" +
                 "2. Izin Akses Panggilan\n" +
                 "   Untuk melakukan panggilan telepon dengan customer\n" +
                 "\n" +
                 "3. Izin Akses Kamera\n" +
                 "   Untuk mengganti foto profil driver anda melalui kamera\n" +
                 "\n" +
                 "4. Izin Akses Penyimpanan\n" +
                 "   Untuk mengganti foto profil driver anda melalui pengelolaan file\n" +
                 "\n" +
                 "5. Izin Akses Kontak\n" +
                 "   Untuk memberikan informasi kontak anda kepada customer\n" +
                 "\n" +
                 "silahkan baca terlebih dahulu privacy policy dan tems condition yang linknya ada di atas, jika anda sudah membaca semua dan mengizinkan kami silahkan anda pilih \"Saya Izinkan Semua\" di bawah ini, jika anda memilih pilihan tersebut berarti anda telah mengizinkan kami untuk mengakses data anda untuk kami olah dan kami simpan secara aman."

         /**
          * Short "Allow" label.
          */
         const val ALLOW = "Izinkan"

     }
}
