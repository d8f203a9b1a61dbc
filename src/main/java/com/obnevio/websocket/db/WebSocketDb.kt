package com.obnevio.websocket.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.Global2
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

object WebSocketDb : AnkoLogger {

  // 26 weeks, in milliseconds
  private fun oneWeek(): Long {
    return 1000 * 60 * 60 * 24 * 7 * 26L
  }
  fun saveBean(bean: WebSocketReceiveBean){
    doAsync {
      var db: SQLiteDatabase? = null
      try {
        db = Global2.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val value = ContentValues()
        value.put("id", bean.id)
        value.put("type",bean.type)
        value.put("data",Gson().toJson(bean.data))
        db.insert("websocket",null,value)
        db.setTransactionSuccessful()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        db?.endTransaction()
      }
      uiThread {

      }
    }
  }

  @SuppressLint("Recycle")
  fun loadBeans(callback: LoadCallback){
    doAsync {
      val list = arrayListOf<WebSocketReceiveBean>()
      var db: SQLiteDatabase? = null
      try {
        db = Global2.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val c: Cursor = db.rawQuery("SELECT * from websocket", null)
        if (c.moveToFirst()){
          while (!c.isAfterLast){
            try {
              val bean = WebSocketReceiveBean()
              bean.id = c.getString(0)
              bean.type = c.getString(1)
              bean.data = Gson().fromJson(c.getString(2),WebSocketReceiveBean.Data::class.java)
              if (bean.data.time.toLong() > (System.currentTimeMillis() - oneWeek()))
                  list.add(bean)
            } catch (e: Exception) {
              e.printStackTrace()
            }finally {
              c.moveToNext()
            }
          }
        }
        db.setTransactionSuccessful()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        db?.endTransaction()
      }
      uiThread {
        list.reverse()
        callback.onLoaded(list)
      }
    }
  }

  interface LoadCallback {
    fun onLoaded(beans: ArrayList<WebSocketReceiveBean>)
  }

  @SuppressLint("Recycle")
  fun countUnread(callback: CountCallback) {
    doAsync {
      var count = 0
      var db: SQLiteDatabase? = null
      try {
        db = Global2.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val c: Cursor = db.rawQuery("SELECT * from websocket", null)
        if (c.moveToFirst()){
          while (!c.isAfterLast){
            try {
              val bean = WebSocketReceiveBean()
              bean.id = c.getString(0)
              bean.type = c.getString(1)
              bean.data = Gson().fromJson(c.getString(2),WebSocketReceiveBean.Data::class.java)
              if (bean.data.time.toLong() > (System.currentTimeMillis() - oneWeek()) && !bean.data.isRead)
                count ++
            } catch (e: Exception) {
              e.printStackTrace()
            }finally {
              c.moveToNext()
            }
          }
        }
        db.setTransactionSuccessful()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        db?.endTransaction()
      }
      uiThread {
        callback.onCount(count)
      }
    }
  }
  interface CountCallback {
    fun onCount(count: Int)
  }

  @SuppressLint("Recycle")
  fun markAllRead(callback: ResultCallback?){
    doAsync {
      var db: SQLiteDatabase? = null
      try {
        db = Global2.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val c: Cursor = db.rawQuery("SELECT * from websocket", null)
        var data: WebSocketReceiveBean.Data
        if (c.moveToFirst()){
          while (!c.isAfterLast){
            try {
              val id = c.getString(0)
              val type = c.getString(1)
              val dataStr = c.getString(2)
              data = Gson().fromJson(dataStr,WebSocketReceiveBean.Data::class.java)
              if (!data.isRead){
                data.isRead = true
                val value = ContentValues()
                value.put("id",id)
                value.put("type",type)
                value.put("data",Gson().toJson(data))
                db.update("websocket", value, "id = ?", arrayOf(id))
              }
            } catch (e: Exception) {
              e.printStackTrace()
            }finally {
              c.moveToNext()
            }
          }
        }
        db.setTransactionSuccessful()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        db?.endTransaction()
      }
      uiThread {
        callback?.onSuccess()
      }
    }
  }

  @SuppressLint("Recycle")
  fun markAgreed(id: String,agree: String?,callback: ResultCallback?){
    doAsync {
      var db: SQLiteDatabase? = null
      try {
        db = Global2.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val c: Cursor = db.rawQuery("SELECT * from websocket WHERE id = ?", arrayOf(id))
        var data: WebSocketReceiveBean.Data
        if (c.moveToFirst()){
          while (!c.isAfterLast){
            try {
              val type = c.getString(1)
              val dataStr = c.getString(2)
              data = Gson().fromJson(dataStr, WebSocketReceiveBean.Data::class.java)
              data.agree = agree ?: ""
              data.isRead = true
              val value = ContentValues()
              value.put("id", id)
              value.put("type",type)
              value.put("data",Gson().toJson(data))
              db.update("websocket", value, "id =?", arrayOf(id))
            } catch (e: Exception) {
              info { e.toString() }
            }finally {
              c.moveToNext()
            }
          }
        }
        db.setTransactionSuccessful()
      } catch (e: Exception) {
        info { e.toString() }
      } finally {
        db?.endTransaction()
      }
      uiThread {
        callback!!.onSuccess()
      }
    }
  }

  @SuppressLint("Recycle")
  fun markRead(id: String,callback: ResultCallback?){
    doAsync {
      var db: SQLiteDatabase? = null
      try {
        db = Global2.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val c: Cursor = db.rawQuery("SELECT * from websocket WHERE id = ?", arrayOf(id))
        var data: WebSocketReceiveBean.Data
        var value : ContentValues
        if (c.moveToFirst()){
          while (!c.isAfterLast){
            try {
              val type = c.getString(1)
              val dataStr = c.getString(2)
              data = Gson().fromJson(dataStr, WebSocketReceiveBean.Data::class.java)
              data.isRead = true
              val str = Gson().toJson(data)
              info { str }
              value = ContentValues()
              value.put("id", id)
              value.put("type",type)
              value.put("data",str)
              db.update("websocket", value, "id =?", arrayOf(id))
            } catch (e: Exception) {
              info { e.toString() }
            }finally {
              c.moveToNext()
            }
          }
        }
        db.setTransactionSuccessful()
      } catch (e: Exception) {
        info { e.toString() }
      } finally {
        db?.endTransaction()
      }
      uiThread {
        callback?.onSuccess()
      }
    }
  }



  interface ResultCallback {
    fun onSuccess()
    fun onFailure()
  }
}
