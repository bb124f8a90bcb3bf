/*
 * Holds the program's fixed user-interface texts, each as an English and a Russian variant, and
 * picks one by the JVM default locale at the moment it is read. Every constant is a LangStr built
 * through Gen.g when the interface is first initialized. Interface fields are implicitly public
 * static final, so code reaches them as L._Name and reads the text with s(). Because s() checks
 * the locale on every call, not at construction, a change of default locale shows on the next read
 * without rebuilding any constant. Any language other than Russian falls back to the English text.
 */
package com.torratia.windows;

import java.util.Locale;

/**
 * Declares no methods; it serves only as a namespace for the nested helper classes and the
 * constant table below, which a class can implement to use the short field names unqualified.
 */
public interface L
{
    // Interface for english-russian strings
    
	class Gen
	{
    	/**
    	 * Just forwards to the LangStr constructor to keep each constant declaration short; the
    	 * order is English first, Russian second, and swapping the arguments would show the other
    	 * language's text.
    	 */
    	public static LangStr g(String en, String ru)
    	{
        	return new LangStr(en,ru);
    	}
	}
	
	/**
	 * One UI string in two languages; nested in an interface it is implicitly public and static,
	 * so it is built without any instance of L.
	 */
	class LangStr
	{
    	/**
    	 * Both fields are set once in the constructor and no shown code reassigns them, so each
    	 * constant's texts stay fixed after initialization.
    	 */
    	private String en;
    	private String ru;
    	public LangStr(String anEn, String anRu)
    	{
        	en = anEn;
        	ru = anRu;
    	}
    	/**
    	 * Returns the text for the current default locale; a result kept by a caller keeps the
    	 * language of the moment it was read.
    	 */
    	public String s()
    	{
        	// getLanguage returns the lower-case language code without the country, so ru_RU and
        	// ru_UA both give "ru" and return ru, while en_US, de_DE or an empty language return
        	// en. Example: _Mines.s() yields "Сапер" under ru_RU and "Mines" under fr_FR.
        	return Locale.getDefault().getLanguage().equals("ru")?ru:en;
    	}
	}

	
	// General
	LangStr _Mines = Gen.g("Mines", "Сапер");
	/**
	 * Ends in a colon with no trailing space, so a value placed after it needs its own separator.
	 */
	LangStr _selected = Gen.g("selected:", "выбрано:");
	/**
	 * Menu titles are padded with two spaces on each side in both languages; the padding is part
	 * of the returned text, so trimming or comparing these strings must allow for it.
	 */
	LangStr _view = Gen.g("  View  ", "  Вид  ");
	LangStr _edit = Gen.g("  Edit  ", "  Правка  ");
	LangStr _file = Gen.g("  File  ", "  Файл  ");
	LangStr _game = Gen.g("  Game  ", "  Игра  ");
	
	
	// Menu
	LangStr _Next_page = Gen.g("Next page","След. стр.");
	/**
	 * The Russian texts here are abbreviated with periods, while the English ones are spelled out.
	 */
	LangStr _Previous_page = Gen.g("Previous page","Пред. стр.");
	LangStr _Start = Gen.g("Start","Старт");
	LangStr _Uninstall = Gen.g("Uninstall","Удаление");
	LangStr _Make_shortcut = Gen.g("Make shortcut","Создать ярлык");
	LangStr _Close = Gen.g("Close","Закрыть");
	LangStr _Vertical_list = Gen.g("Vertical list","Вертикальный список");
	LangStr _Horizontal_icons = Gen.g("Horizontal icons","Большие значки");
	/**
	 * The field name says Sort_by, but the English text is just "Sort"; search by the literal when
	 * looking for a visible label.
	 */
	LangStr _Sort_by = Gen.g("Sort","Упорядочить");
	LangStr _Refresh = Gen.g("Refresh","Обновить");
	LangStr _Show_cut_names = Gen.g("Show cut names","Сокращенные имена");
	LangStr _Show_full_names = Gen.g("Show full names","Полные имена");
	LangStr _By_name = Gen.g("By name","По имени");
	LangStr _By_size = Gen.g("By size","По размеру");
	LangStr _By_type = Gen.g("By type","По типу");
	LangStr _By_change_time = Gen.g("By change time","По дате изменения");
	LangStr _Select_All = Gen.g("Select All","Выделить все");
	LangStr _Invert_Selection = Gen.g("Invert Selection","Инвертировать выделение");
	LangStr _Up = Gen.g("Up","Наверх");
	/**
	 * Despite the field name, the visible text is "Files" / "Файлы".
	 */
	LangStr _My_computer = Gen.g("Files","Файлы");	
	LangStr _Recent_documents = Gen.g("Recent documents","Недавние документы");	
	LangStr _Windows = Gen.g("Windows","Окна");	
	LangStr _All_programs = Gen.g("All programs","Все программы");
	LangStr _More = Gen.g("More","Еще");
	LangStr _Functions = Gen.g("Functions", "Функции");
	LangStr _Settings = Gen.g("Settings","Настройки");
	LangStr _About = Gen.g("About","О программе");
	
	LangStr _MinesGame = Gen.g("Mines game", "Игра Сапер");
	/**
	 * Identical in both languages, so s() returns the same text under any locale.
	 */
	LangStr _GoogleDrive = Gen.g("Google Drive", "Google Drive");
	LangStr _EnableDrive = Gen.g("Enable","Включить");
	LangStr _DisableDrive = Gen.g("Disable","Выключить");
	LangStr _OpenDrive = Gen.g("Open","Открыть");
	
	LangStr _Close_all = Gen.g("Close all", "Закрыть все");
	LangStr _Slideshow = Gen.g("Slideshow", "Слайд-шоу");
	LangStr _Random = Gen.g("Random", "Случайно");
	LangStr _FitWindow = Gen.g("Fit window size", "Подогнать размер окна");

	LangStr _Minimize_all = Gen.g("Minimize all","Скрыть все");
	LangStr _Maximize_all = Gen.g("Maximize all","Развернуть все");
	/**
	 * The Russian text equals _Sort_by's, so the two labels look the same to a Russian user though
	 * they differ in English.
	 */
	LangStr _Rearrange_windows = Gen.g("Rearrange windows","Упорядочить");
	LangStr _Rearrange_vertically = Gen.g("Rearrange vertically","Упорядочить по вертикали");
	LangStr _Rearrange_horizontally = Gen.g("Rearrange horizontally","Упорядочить по горизонтали");
	LangStr _Rearrange_by_grid = Gen.g("Rearrange by grid","Упорядочить по сетке");
	LangStr _Rearrange_desktop_icons = Gen.g("Rearrange desktop icons","Упорядочить иконки");
	
	// Context menu
	LangStr _Open = Gen.g("Open", "Открыть");
	LangStr _OpenInNewWindow = Gen.g("Open in new window", "Открыть в новом окне");
	LangStr _Delete = Gen.g("Delete", "Удалить");
	LangStr _Rename = Gen.g("Rename", "Переименовать");
	LangStr _Properties = Gen.g("Properties", "Свойства");
	LangStr _Create_folder = Gen.g("Create folder", "Создать папку");
	LangStr _Cut = Gen.g("Cut", "Вырезать");
	LangStr _Copy = Gen.g("Copy", "Копировать");
	/**
	 * Same texts as _Select_All apart from the capital A in English; the two are separate objects,
	 * so editing one leaves the other unchanged.
	 */
	LangStr _SelectAll = Gen.g("Select all", "Выделить все");
	/**
	 * Russian text equals that of _Delete, although the English words differ.
	 */
	LangStr _Erase = Gen.g("Erase", "Удалить");
	LangStr _OpenDir = Gen.g("Open dir", "Открыть папку");
	LangStr _Paste = Gen.g("Paste", "Вставить");
	LangStr _Paste_Shortcut = Gen.g("Paste Shortcut", "Вставить ярлык");
	LangStr _Set_wallpaper = Gen.g("Set wallpaper", "Установить обои");
	/**
	 * The trailing space in both variants lets a word be appended directly: _Create_.s() +
	 * "folder" gives "Create folder" under an English locale.
	 */
	LangStr _Create_	   = Gen.g("Create ", "Создать ");
	LangStr _Create_zip_archive = Gen.g("Create zip archive", "Создать zip архив");
	LangStr _Enter_archive_name = Gen.g("Enter archive name", "Введите имя архива");
	/**
	 * Keeps a trailing space like _Create_, while _Unzip below has none.
	 */
	LangStr _Unzip_to_     = Gen.g("Unzip to ", "Извлечь в ");
	LangStr _Unzip         = Gen.g("Unzip", "Извлечь");
	LangStr _Enter_folder_name = Gen.g("Enter folder name", "Введите имя папки");
	LangStr _Extract_archives_to_own_folders = Gen.g("Extract archives to own folders", "Извлечь архивы в отдельные папки");
	LangStr _Extract_archives = Gen.g("Extract archives", "Извлечь архивы");	
	
	LangStr _Open_with = Gen.g("Open with", "Открыть с помощью");
	LangStr _Install_apk = Gen.g("Install apk", "Установить apk");	
	LangStr _View_image = Gen.g("View image", "Просмотр");	
	LangStr _Alert = Gen.g("Alert","Ошибочка");

	LangStr _YouWin = Gen.g("You Won!","Вы выиграли!");
	LangStr _YourTime = Gen.g("Your time:","Ваше время:");
	LangStr _BestTime = Gen.g("Best time:","Лучшее время:");
	
	// Errors
	LangStr _Err1 = Gen.g("Such file already exists","Файл уже существует");
	/**
	 * Error constants are named only by a sequence number, so the literal text is the only guide
	 * to which message a constant shows.
	 */
	LangStr _Err2 = Gen.g("Can't rename file/folder", "Не удалось переименовать файл");
	LangStr _Err3 = Gen.g("Can't create archive", "Не удалось создать архив");
	LangStr _Err4 = Gen.g("Can't extract archive", "Не удалось извлечь архив");
	LangStr _Err5 = Gen.g("Can't copy parent directory into it's child", "Нельзя скопировать родительскую папку в дочерний элемент");
	LangStr _Err6 = Gen.g("Can't copy file into itself:", "Нельзя скопировать файл в себя самого:");
	/**
	 * Ends with a space, like _Copying2 below, so a name can follow directly; _Err6 ends with a
	 * colon and no space instead.
	 */
	LangStr _Err7 = Gen.g("Error during copying ", "Ошибка при копировании ");
	
	LangStr _Err8 = Gen.g("Such directory already exists","Папка уже существует");
	/**
	 * Same text in both languages as _Err1, yet each is its own object, so changing one does not
	 * change the other.
	 */
	LangStr _Err8a = Gen.g("Such file already exists","Файл уже существует");
	LangStr _Err8b = Gen.g("Can't create file","Не удалось создать файл");
	LangStr _Err9 = Gen.g("No appropriate applications found", "Подходящее приложение не найдено");
	LangStr _Err10 = Gen.g("Can't set wallpaper", "Не удалось установить обои");
	LangStr _Err11 = Gen.g("Can't load image", "Не удалось открыть изображение");
	LangStr _Err12 = Gen.g("Can't create shortcut", "Не удалось создать ярлык");
	LangStr _Err13 = Gen.g("Ip address is invalid or not reachable", "IP адрес введен неверно или не достижим");
	LangStr _Err14 = Gen.g("Link to unknown host", "Сетевое устройство не найдено");
	LangStr _Err15 = Gen.g("Invalid login or password", "Неверный логин или пароль");
	LangStr _Err16 = Gen.g("Unsupported operation","Операция не поддерживается");
	LangStr _Err17 = Gen.g("Linked file was moved or deleted","Файл был удален или перемещен");
	LangStr _Err18 = Gen.g("Can't save file","Не удалось сохранить файл");
	LangStr _Err19 = Gen.g("Out of memory","Недостаточно памяти");

	
	// Others
	LangStr _Shortcut_to  = Gen.g("Shortcut to ", "Ярлык для ");
	/**
	 * Progress texts end in an ellipsis, while _Extracting_archive has none and _Copying2 and
	 * _Deleting2 end with a space instead.
	 */
	LangStr _Copying = Gen.g("Copying...", "Копирование...");
	LangStr _Creating_zip = Gen.g("Creating zip...", "Архивация...");
	LangStr _Calculate_size = Gen.g("Calculating size...", "Подсчет файлов...");
	LangStr _Extracting_archive = Gen.g("Extracting archive", "Извлечение архива");
	LangStr _Copying2     = Gen.g("Copying ", "Копирование ");	
	
	LangStr _Do_you_want_to_delete = Gen.g("Do you want to delete","Действительно удалить");
	/**
	 * The leading space in this and the next two texts, in both languages, separates them from the
	 * text before them when joined: _Do_you_want_to_delete.s() + _multiple.s() + _files.s() gives
	 * "Do you want to delete multiple files".
	 */
	LangStr _multiple = Gen.g(" multiple", " несколько");	
	LangStr _files    = Gen.g(" files", " файлов");
	LangStr _folders  = Gen.g(" folders", " папок");	
	LangStr _Really_delete = Gen.g("Really delete?", "Действительно удалить?");
	LangStr _Delete2 = Gen.g("Delete", "Удалить");
	LangStr _Cancel = Gen.g("Cancel", "Отмена");	
	LangStr _Deleting = Gen.g("Deleting...", "Удаление...");
	LangStr _Deleting2 = Gen.g("Deleting ", "Удаление ");

	LangStr _Edit_file_name = Gen.g("Edit file name", "Редактирование имени файла");
	/**
	 * The sample address is fixed text shown to the user and is the same in both variants.
	 */
	LangStr _Edit_ip = Gen.g("Enter ip(example:192.168.0.1)","Введите ip(пример:192.168.0.1)");
	LangStr _Really_move = Gen.g("Really move?", "Действительно переместить?");
	LangStr _Move = Gen.g("Move", "Переместить");

	LangStr _Setup_wallpaper = Gen.g("Setup wallpaper", 
		                             "Установка обоев");
	LangStr _Stretch_wallpaper = Gen.g("Stretch wallpaper", "Растянуть обои");
	LangStr _Set_Wallpaper = Gen.g("Set Wallpaper", "Установить обои");
	LangStr _Remove_wallpaper = Gen.g("Remove wallpaper", "Убрать обои");

	/**
	 * From _Path to _Modified each label begins with a space and ends with a colon, so it can be
	 * joined directly after other text.
	 */
	LangStr _Properties2 = Gen.g("Properties: ", "Свойства: ");	
	LangStr _Path     = Gen.g(" Path:", " Путь:");	
	LangStr _Type     = Gen.g(" Type:", " Тип:");
	LangStr _Size     = Gen.g(" Size:", " Размер:");
	LangStr _Contains = Gen.g(" Contains:", " Содержит:");
	LangStr _Bytes    = Gen.g("bytes","байт");
	LangStr _original_file = Gen.g("original file","исходный файл");
	LangStr _Package  = Gen.g(" Package:", " Пакет:");
	LangStr _Name 	  = Gen.g(" Name:", " Имя:");	
	LangStr _Mime_type = Gen.g(" Mime type:", " Тип mime:");
	LangStr _Calculating = Gen.g("Calculating...", "Обработка...");	
	LangStr _Modified = Gen.g(" Modified:", " Изменен:");	
	LangStr _file2    = Gen.g("File", "Файл");
	LangStr _program  = Gen.g("Program", "Программа");
	LangStr _folder   = Gen.g("Folder", "Папка");
	LangStr _shortcut = Gen.g("Shortcut", "Ярлык");

	LangStr _Select_size = Gen.g("Select size", "Выберите размер");
	LangStr _Really_no_advertisement_today = Gen.g("Really no advertisement today?", "Правда убрать рекламу сегодня?");
	LangStr _Want_To_Exit = Gen.g("Exit?", "Выйти?");
	LangStr _Yes = Gen.g("Yes", "Да");
	LangStr _No = Gen.g("No", "Нет");
	LangStr _Not_sure = Gen.g("Not sure", "Еще подумаю");
	LangStr _Open_in_associated_app = Gen.g("Open in associated app", "Открыть в стороннем приложении");
	LangStr _Open_in_current_app = Gen.g("Open in current app", "Открыть в текущем приложении");
	
	LangStr _Not_set = Gen.g("Not set", "Не задан");
	LangStr _Keep_screen_on = Gen.g("Keep screen on", "Не отключать экран");	
	/**
	 * Same texts as _Not_set above; both constants exist independently.
	 */
	LangStr _Not_set2 = Gen.g("Not set", "Не задан");	
	LangStr _Portrait = Gen.g("Portrait", "Портрет");
	LangStr _Landscape = Gen.g("Landscape", "Альбом");	
	LangStr _Network = Gen.g("Network", "Сеть");
	LangStr _CloudStorage = Gen.g("Cloud storages", "Облачные данные");
	LangStr _Enter_ip = Gen.g("Enter ip", "Добавить ip");
	LangStr _Autoscan = Gen.g("Autoscan", "Автоскан");
	LangStr _Add_remote_host = Gen.g("Add remote host", "Добавить удаленный компьютер");
	LangStr _No_hosts_found = Gen.g("No devices found", "Устройства не найдены");
	LangStr _Open_host = Gen.g("Open", "Открыть");	
	LangStr _Delete_host = Gen.g("Remove", "Удалить");	
	LangStr _TaskManager = Gen.g("Task manager", "Диспетчер задач");
	LangStr _Applications = Gen.g("Applications", "Приложения");
	LangStr _Services = Gen.g("Services", "Сервисы");
	LangStr _Stop = Gen.g("Stop", "Остановить");
	LangStr _Total_mem = Gen.g("Total:", "Всего:");
	LangStr _Avail_mem = Gen.g("Available:", "Доступно:");
	LangStr _Mb = Gen.g(" mb.", " мб.");
	LangStr _Kb = Gen.g(" kB", " кБ");
	/**
	 * Same in both languages, so the locale does not change it.
	 */
	LangStr _Pid = Gen.g("pid:", "pid:");
	LangStr _App_mem = Gen.g("uses:", "занимает:");
	/**
	 * The Russian variants of this pair start in lower case, while the English ones are
	 * capitalized.
	 */
	LangStr _Default_mode = Gen.g("Default mode", "стандартный вариант");
	LangStr _Extended_mode = Gen.g("Nice mode", "красивый вариант");
	LangStr _Tags = Gen.g("Tags", "Тэги");
	LangStr _NewTag = Gen.g("Add", "Добавить");
	LangStr _NewName = Gen.g("New", "Новый");
	LangStr _DeleteTag = Gen.g("Delete", "Удалить");
	LangStr _OpenAll = Gen.g("Show all", "Показать все");
	LangStr _Scanning = Gen.g("Scanning...", "Сканирование...");
	LangStr _Loading = Gen.g("Loading...", "Загрузка...");
	/**
	 * Despite the field names, this pair shows plain Yes/No, the same texts as _Yes and _No.
	 */
	LangStr _Remember_images = Gen.g("Yes", "Да");
	LangStr _Not_remember_images = Gen.g("No", "Нет");
	LangStr _Rate = Gen.g("Rate","Оценить");
	LangStr _Remind_me_later = Gen.g("Remind me later","Напомнить попозже");
	LangStr _No_thanks = Gen.g("No, thanks","Не хочу");
	/**
	 * English text equals _Rate's, while the Russian text differs.
	 */
	LangStr _RateTitle = Gen.g("Rate","Оцени меня");
	LangStr _RateMessage = Gen.g("If you like this application, please rate it","Если вам понравилось это приложение, вы можете поставить ему оценку");
	
	LangStr _UpdTitle  = Gen.g("Update","Обновление");
	/**
	 * The escaped quotes put literal quote marks around the page name in the returned text.
	 */
	LangStr _Upd = Gen.g("The program has been updated. See information on \"About\" page","Обновление в программе. Подробности в меню \"О программе\"");
	
	LangStr _Copy_to_sdcard = Gen.g("Copy file to sdcard and open?","Скопировать файл на карту памяти и открыть его?");
	LangStr _Question = Gen.g("Question...","Вопрос...");
	LangStr _Ask = Gen.g("Ask","Спрашивать");
	LangStr _Dont_Ask = Gen.g("Don't ask","Не спрашивать");
	
	LangStr _New_Game = Gen.g("New game","Новая игра");
	LangStr _Game_small = Gen.g("Small field","Маленькое поле");
	LangStr _Game_large = Gen.g("Large field","Большое поле");
	LangStr _Reset_Score = Gen.g("Reset score","Сбросить результаты");
	
	LangStr _Dropbox =  Gen.g("Dropbox","Dropbox");
	LangStr _Login = Gen.g("Log in","Войти");
	LangStr _OpenDropbox = Gen.g("Open","Открыть");

	LangStr _Cant_open_file = Gen.g("Can't open file","Не удалось открыть файл");
	LangStr _OpenAsText = Gen.g("Open as text","Открыть как текст");
	LangStr _Save = Gen.g("Save","Сохранить");
	LangStr _ExecuteAsShell = Gen.g("Execute as shell script","Запустить как sh скрипт");
	LangStr _Encoding = Gen.g("Encoding","Кодировка");
	LangStr _Convert2Encoding = Gen.g("Change encoding","Изменить кодировку");
	LangStr _FontSize = Gen.g("Font size","Размер");
	/**
	 * Both encoding names are identical in the two languages.
	 */
	LangStr _ISO = Gen.g("ISO","ISO");
	LangStr _WINDOWS = Gen.g("Windows","Windows");
	
	LangStr _ConsoleOut = Gen.g("Console output","Вывод консоли");
	LangStr _Document_has_changes = Gen.g("Document has unsaved changes","Имеются несохраненные изменения");
	LangStr _SaveExit = Gen.g("Save & Exit","Сохранить и выйти");
	LangStr _DontSaveExit = Gen.g("Don't save & Exit","Не сохранять и выйти");

	/**
	 * Starts in lower case and ends with a space in both variants, so it reads as the middle of a
	 * sentence with a path appended after it.
	 */
	LangStr _Screenshot_Saved = Gen.g("saved to ","сохранено в ");
	LangStr _CreateTextFile = Gen.g("Create text file","Создать текстовый файл");
	
	LangStr _Wanna_save = Gen.g("Save changes?", "Сохранить изменения?");
	LangStr _Clear_text = Gen.g("Clear?", "Очистить?");
	
	LangStr _MoreActions = Gen.g("Actions", "Действия");
	/**
	 * New entries follow the same Gen.g(english, russian) pattern and are created with the rest
	 * when L is initialized.
	 */
	LangStr _SendByMail = Gen.g("Send by mail", "Отправить по почте");

}
