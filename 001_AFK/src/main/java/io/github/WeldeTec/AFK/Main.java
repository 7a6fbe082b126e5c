/*
 * Kicks players who stay idle too long on a Bukkit server unless they type a short random code
 * back in chat. Each online player holds a slot in five parallel arrays that record their name,
 * last activity time, current code, state and remaining warnings. A repeating task runs check() to
 * find players idle past their limit, warn them and finally kick them, while move events refresh
 * the idle clock and chat events check the code. With PermissionsEx enabled, addPlayer() gives
 * each player a per-group limit in minutes, kept in userPermissionTimes. The handlers, check() and
 * onCommand are synchronized on the plugin instance, since chat events arrive off the main thread.
 */
package io.github.WeldeTec.AFK;

import com.connorlinfoot.titleapi.TitleAPI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin implements Listener{
	public final String VERSION = "1.4 STABLE"; // Remember to update this version
	/**
	 * Number of warnings a player in captcha state gets before a kick, read from Warning_Time in
	 * onEnable and on reload; each free slot's timeLeft is reset to it.
	 */
	public int timeLeftUser = 0;
	public static Plugin plugin;
	/**
	 * Character pool for captcha codes; each code character is one character of this string picked
	 * by a random index.
	 */
	private String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_+-=~<>[]{}";
	/**
	 * Player name per slot, with "a" marking a free slot; joins take the first slot equal to "a".
	 * All five arrays share this index, so at most 1000 players are tracked.
	 */
	private String[] user = new String[1000];
	/**
	 * Time of last activity in epoch milliseconds; 0 marks a free slot, which check() uses to skip
	 * unused entries.
	 */
	private long[] time = new long[1000];
	/**
	 * Current captcha code for the slot, capLength characters long; a fresh code is made after
	 * each correct answer or exempt reset.
	 */
	private String[] cap = new String[1000];
	/**
	 * Warnings left before a kick; warn() decrements it once per check while the slot is in
	 * captcha state.
	 */
	private int[] timeLeft = new int[1000];
	/**
	 * Slot state: 0 is free or just kicked, 1 is tracked and active, 2 is waiting for the captcha
	 * answer; only state 1 lets movement refresh the idle clock.
	 */
	private int[] kick = new int[1000];
	private String message = "";
	private int capLength = 6;
	/**
	 * Idle limit in minutes from the TIME key, used when a player has no group time or permissions
	 * support is off.
	 */
	private int defaultTime;
	private GroupPermissions groups;
	/**
	 * Player name to idle limit in minutes, filled by addPlayer() only when isUsingPermissions is
	 * true.
	 */
	private Map<String, Integer> userPermissionTimes;
	public boolean isUsingPermissions = false;

	@Override
    public void onEnable(){
		// Set first so GroupPermissions and getThisPlugin() see this instance.
		plugin = this;
		
		getLogger().info("Plugin by ExampleDev");
		getLogger().info("This is version: " + VERSION);
		getLogger().info("Made for Spigot, MC Version 1.11.x");
		
		Bukkit.getServer().getPluginManager().registerEvents(this, this);		
		// Copying defaults and saving writes any missing keys to the config file, so later
		// getInt/getString calls find the keys that have defaults.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		// Permission support is turned on only when the config asks for it, the group setup
		// reports no error and the PermissionsEx plugin is enabled; otherwise everyone uses
		// defaultTime.
		if(getConfig().getBoolean("Use_PermissionsEx")) {
			groups = new GroupPermissions(plugin);
			if(!groups.didHaveError()) {
				if(Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")) {
					isUsingPermissions = true;
					userPermissionTimes = new HashMap<>();
					Bukkit.getLogger().info("[CapAFK] Using PermissionsEx!");
				}
				else {
					Bukkit.getLogger().info("[CapAFK] PermissionsEx is not enabled! As a result, PermissionsEx cannot be used with this plugin!");	
				}
			} 
			else {
				Bukkit.getLogger().warning("[CapAFK] Error occured when including PermissionsEx in AFK. This feature has been disabled");
			}
		} 
		else {
			Bukkit.getLogger().warning("[CapAFK] Use_PermissionsEx is not enabled! Everyone will have the same AFK time!");
		}
		
		new Metrics(this); //"Spigot Metrics"
		 
		timeLeftUser = getConfig().getInt("Warning_Time");
		defaultTime =  getConfig().getInt("TIME");
		
        // Marks all slots free; these loops must run before the online-player loop below, which
        // looks for "a" to claim a slot.
        for(int i = 0; i < user.length; i++){
        	user[i] = "a";
        }
        for(int i = 0; i < time.length; i++){
            time[i] = 0;
        }
        for(int i = 0; i < timeLeft.length; i++){
			timeLeft[i] = timeLeftUser;
		}
		for(int i = 0; i < timeLeft.length; i++){
			kick[i] = 0;
		}
        
        // Runs check() on the main thread after a delay of 20 ticks and then every 40 ticks, which
        // is every 2 seconds at the normal 20 ticks per second.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
          
          public void run() {
        	  check();
          }
        }, 20L, 40L);
        
	    // Registers players who are already online when the plugin enables, since they fire no
	    // join event; each takes the first free slot in state 1 with a new code.
	    Collection<? extends Player> playerArray = Bukkit.getServer().getOnlinePlayers();		
	    for(Player player : playerArray){
	    	Calendar now = Calendar.getInstance();
	    	String p = player.getName();
	    	for(int i = 0; i < user.length; i++){
	    		if(user[i].equals("a")){
	    			user[i] = p;
	    			time[i] = now.getTimeInMillis();
	    			cap[i] = "";
	    			kick[i] = 1;
	    			Random g = new Random();
	    			for(int y = 0; y < capLength; y++){
	    				int x = g.nextInt(str.length());
	    				cap[i] = cap[i] + str.substring(x, x+1);
	    				}
	    			break;
	    		}
	    	}
	    }
	    message = getConfig().getString("Kick_Reason").replaceAll("(&([a-z0-9]))", "\u00A7$2");
	}

	@Override
	public synchronized boolean onCommand(CommandSender sender, Command command, String label, String args[]){
		// Commands are matched on the label used, not on the command object; any label other than
		// these two returns false.
		if(label.equalsIgnoreCase("capafk")) {
			sender.sendMessage(ChatColor.AQUA + "This plugin was made by " + ChatColor.DARK_AQUA + "ExampleDev. " + ChatColor.AQUA + "You are running version " + ChatColor.DARK_AQUA + VERSION + ChatColor.AQUA + ".");
			return true;
		}
		if(label.equalsIgnoreCase("cap")) {
			if(sender instanceof Player) {
				if(args.length == 0) {
					sender.sendMessage(ChatColor.AQUA + "This plugin was made by " + ChatColor.DARK_AQUA + "ExampleDev. " + ChatColor.AQUA + "You are running version " + ChatColor.DARK_AQUA + VERSION + ChatColor.AQUA + ".");
					sender.sendMessage(ChatColor.AQUA + "For a list of commands, type /cap help");
					return true;
				}
				if(args[0].equalsIgnoreCase("help")){
					Player player = (Player)sender;
					player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH +" ==================================================== ");			
					player.sendMessage(ChatColor.RED + "                      CapAFK by ExampleDev                 ");
					player.sendMessage(ChatColor.GOLD + "                             Commands:                       ");
					player.sendMessage(ChatColor.RED + "                                                          ");
					player.sendMessage(ChatColor.BLUE + "                        /cap force USER                ");
					player.sendMessage(ChatColor.GOLD + "                        /cap add GROUP TIME            ");
					player.sendMessage(ChatColor.RED + "                        /cap remove GROUP              ");
					player.sendMessage(ChatColor.GOLD + "                        /cap reload                    ");
					player.sendMessage(ChatColor.BLUE + "                                                      ");
					player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH +" ==================================================== ");
					return true;
				}
				// Reload rereads the config, clears and refills every slot from the online
				// players, then rebuilds permission state; players mid-captcha lose that state and
				// start again in state 1.
				if(args[0].equalsIgnoreCase("reload")){
					if(hasPerm(sender)) {
						reloadConfig();
						defaultTime =  getConfig().getInt("TIME");
						timeLeftUser = getConfig().getInt("Warning_Time");
						for(int i = 0; i < user.length; i++){
				        	user[i] = "a";
				        }
				        for(int i = 0; i < time.length; i++){
				            time[i] = 0;
				        }
				        for(int i = 0; i < timeLeft.length; i++){
							timeLeft[i] = timeLeftUser;
						}
						for(int i = 0; i < timeLeft.length; i++){
							kick[i] = 0;
						}
					    Collection<? extends Player> playerArray = Bukkit.getServer().getOnlinePlayers();		
					    for(Player player : playerArray){
					    	Calendar now = Calendar.getInstance();
					    	String p = player.getName();
					    	for(int i = 0; i < user.length; i++){
					    		if(user[i].equals("a")){
					    			user[i] = p;
					    			time[i] = now.getTimeInMillis();
					    			cap[i] = "";
					    			kick[i] = 1;
					    			Random g = new Random();
					    			for(int y = 0; y < capLength; y++){
					    				int x = g.nextInt(str.length());
					    				cap[i] = cap[i] + str.substring(x, x+1);
					    				}
					    			break;
					    		}
					    	}
					    }
					    // Unlike onEnable, this branch resets isUsingPermissions to false when
					    // support can no longer be used, and calls resetPermissions() to recompute
					    // times for everyone online.
					    if(getConfig().getBoolean("Use_PermissionsEx")) {
							groups = new GroupPermissions(plugin);
							if(!groups.didHaveError() && Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")) {
								isUsingPermissions = true;
								userPermissionTimes = new HashMap<>();
								Bukkit.getLogger().info("[CapAFK] Using PermissionsEx!");
								resetPermissions();
							} else {
								isUsingPermissions = false;
								Bukkit.getLogger().warning("[CapAFK] Error occured when including PermissionsEx in AFK. This feature has been disabled");
							}
					    } else {
							Bukkit.getLogger().warning("[CapAFK] Use_PermissionsEx is not enabled! Everyone will have the same AFK time!");	
							isUsingPermissions = false;
					    }
					    message = getConfig().getString("Kick_Reason").replaceAll("(&([a-z0-9]))", "\u00A7$2");
						sender.sendMessage(ChatColor.GREEN + "AFK reloaded!");
						return true;
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission!");	
						return true;
						}
				}
				// Allowed for admins or holders of afk.force; needs exactly one name argument.
				if(args[0].equalsIgnoreCase("force")){
					if(hasPerm(sender) || sender.hasPermission("afk.force")){
						if(args.length < 2){
							sender.sendMessage(ChatColor.RED + "You need to specify " + ChatColor.BOLD + "who" + ChatColor.RESET + ChatColor.RED + " to force!");
							return true;
						}
						if(args.length > 2){
							sender.sendMessage(ChatColor.RED + "You have entered too many arguments! You only need to specify " + ChatColor.BOLD + "who" + ChatColor.RESET + ChatColor.RED + " to force!");
							return true;
						}
						boolean isOnline = false;
						for(Player player : Bukkit.getServer().getOnlinePlayers())
						{
							// Name match is exact and case-sensitive, both here and in the slot
							// search below.
							if(player.getName().equals(args[1])) isOnline = true;
						}
						if(isOnline)
						{
							for(int i = 0; i < user.length; i++){
								if(user[i].equals(args[1])){
									// Putting the slot into state 2 makes the next check() start
									// warnings at once, whatever the idle time.
									kick[i] = 2;
									sender.sendMessage(ChatColor.AQUA + "Player " + ChatColor.BOLD + args[1] + ChatColor.RESET + ChatColor.AQUA  + " has been force-AFK'd");
									Bukkit.getLogger().info("Player " + args[1] + " has been force-AFK'd by " + sender.getName());
									logDebug("Player " + args[1] + " has been force-AFK'd by " + sender.getName());
									break;
								}
							}
							return true;
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "Player " + ChatColor.BOLD + args[1] + ChatColor.RESET + ChatColor.RED + " is not online!");	
							return true;
						}
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission!");	
						return true;
					}
				}
				if(args[0].equalsIgnoreCase("add")) {
					if(hasPerm(sender)) {
						if(isUsingPermissions) {
							// Requires exactly three arguments; the time is parsed as minutes and
							// saved through groups, then all online players' limits are
							// recomputed.
							if(args.length > 3 || args.length < 3) {
								sender.sendMessage(ChatColor.RED + "Correct usage for this command: (/cap add GROUP TIME) where time MUST be a whole integer!");
								return true;
							}
							try {
								int newGroupTime = Integer.parseInt(args[2]);
								groups.addGroup(args[1], newGroupTime);
								resetPermissions();
								sender.sendMessage(ChatColor.AQUA + "PermissionsEx group " + ChatColor.RED + args[1] + ChatColor.RESET + ChatColor.AQUA + " has been added with a time of " + ChatColor.RED + args[2]);
							} catch(NumberFormatException e) {
								sender.sendMessage(ChatColor.RED + "The TIME argument HAS to be a whole INTEGER. You gave a String!");
							}
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "PermissionsEx Support is not enabled! Add/Remove commands have been disabled.");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You do not have permission!");	
						return true;
					}
				}
				if(args[0].equalsIgnoreCase("remove")) {
					if(hasPerm(sender)) {
						if(isUsingPermissions) {
							// Requires exactly two arguments; after removal, players in that group
							// fall back to another group's time or defaultTime when recomputed.
							if(args.length > 2 || args.length < 2) {
								sender.sendMessage(ChatColor.RED + "Correct usage for this command: (/cap remove GROUP)!");
								return true;
							}
							groups.removeGroup(args[1]);
							resetPermissions();
							sender.sendMessage(ChatColor.AQUA + "PermissionsEx group " + ChatColor.RED + args[1] + ChatColor.RESET + ChatColor.AQUA + " has been removed!");
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "PermissionsEx Support is not enabled! Add/Remove commands have been disabled.");
							return true;
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You do not have permission!");	
						return true;
					}
				}
			}
			else {
				// Console and command-block senders only get this log line for /cap; the command
				// still counts as handled.
				Bukkit.getLogger().info("[CapAFK] Sorry, CapAFK's commands can only be used as a player!");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for holders of afk.admin or server operators.
	 */
	public boolean hasPerm(CommandSender sender){
		if(sender.hasPermission("afk.admin") || sender.isOp()){
			return true;
		}
		return false;
	}

	@EventHandler
	public synchronized void onPlayerJoinEvent(PlayerJoinEvent event){
		Calendar now = Calendar.getInstance();
		Player player = event.getPlayer();
		String p = player.getName();
		// Computes the player's permission time before the slot is claimed; if all 1000 slots are
		// taken the player gets a map entry but no slot and is never checked.
		addPlayer(player);
		// Sends a version notice only to one hard-coded player name.
		if(player.getName().equals("ExampleDev")) {
			player.sendMessage(ChatColor.DARK_RED + "[CapAFK] " + "Server running CapAFK version " + VERSION);
		}
		for(int i = 0; i < user.length; i++){
			if(user[i].equals("a")){
				user[i] = p;
				time[i] = now.getTimeInMillis();
				cap[i] = "";
				kick[i] = 1;
				Random g = new Random();
				for(int y = 0; y < capLength; y++){
					int x = g.nextInt(str.length());
					cap[i] = cap[i] + str.substring(x, x+1);
					}
				break;
			}
		}
	}
	
	@EventHandler
	public synchronized void onPlayerMoveEvent(PlayerMoveEvent event){
		Calendar now = Calendar.getInstance();
		for(int i = 0; i < timeLeft.length; i++){
			// Only state 1 refreshes the clock, so a player waiting for a captcha cannot clear it
			// by moving; the loop stops at the first matching slot.
			if(user[i].equals(event.getPlayer().getName()) && kick[i] == 1){
				time[i] = now.getTimeInMillis();
				break;
			}
		}
	}

	@EventHandler
	public synchronized void onPlayerDisconnectEvent(PlayerQuitEvent event){
		Player player = event.getPlayer();
		String p = player.getName();
		if(isUsingPermissions) {
			// Drops the player's cached limit so a later join computes it again.
			userPermissionTimes.remove(player.getName());
		}
		for(int i = 0; i < user.length; i++){
			// Frees the player's slot with all five fields back at their free values, including
			// the warning counter.
			if(user[i].equals(p)){
				user[i] = "a";
				time[i] = 0;
				cap[i] = "";
				kick[i] = 0;
				timeLeft[i] = timeLeftUser;
				break;
			}
		}
	}
	
	public String getTime(int time){
		return "" + time;
	}
	
	public String getCap(String cap){
		return "" + cap;
	}
	
	/**
	 * Runs every 2 seconds from the scheduled task. For each slot it finds the idle limit in
	 * milliseconds, for example a 5 minute limit gives 5 * 60 * 1000 = 300000, then warns idle or
	 * forced players and kicks them when warn() reports the counter has run out.
	 */
	public synchronized void check(){
		Calendar now = Calendar.getInstance();
		if(!Bukkit.getOnlinePlayers().isEmpty()){
			for(int i = 0; i < user.length; i++){
				// Free slots hold "a", so this lookup usually finds no player for them.
				Player player = Bukkit.getPlayer(user[i]);
				
				int full = 1;
				
				// Any exception in this lookup, such as no online player for the slot, falls back
				// to defaultTime.
				try {
					if(isUsingPermissions) {
						if(userPermissionTimes.containsKey(player.getName())) {
							full = userPermissionTimes.get(player.getName()) * 60 * 1000;
						}
						else {
							full = defaultTime * 60 * 1000;
						}
					}
					else {
						full = defaultTime * 60 * 1000;
					}
				}
				catch(Exception e) {
					full = defaultTime * 60 * 1000;
				}
								
				// elapsed equal to now means time[i] is 0, so free slots are skipped; a slot
				// enters the warning path when idle past the limit or already in state 2.
				if((now.getTimeInMillis() - time[i]) > full && (!((now.getTimeInMillis() - time[i]) == now.getTimeInMillis())) || kick[i] == 2){
					// Exempt players and operators are never warned: they get a new code, state 1,
					// a fresh clock and a full warning count.
					if (player.hasPermission("afk.exempt") || player.isOp()){
						Random g = new Random();
						cap[i] = "";
						for(int y = 0; y < capLength; y++){
							int x = g.nextInt(str.length());
							cap[i] = cap[i] + str.substring(x, x+1);
							}
						kick[i] = 1;
						time[i] = now.getTimeInMillis();
						timeLeft[i] = timeLeftUser;
						continue;
					}
					// State 2 stops move events from refreshing the clock and lets playerChat
					// accept the code.
					kick[i] = 2;
					if(getConfig().getBoolean("Sound")) player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
					if(getConfig().getBoolean("Title")){
						String warnMessage = getConfig().getString("Title_Warning_Message");
						warnMessage = warnMessage.replaceAll("(&([a-z0-9]))", "\u00A7$2");
						// quoteReplacement is needed because the code pool contains "$", which
						// replaceAll would otherwise read as a group reference; the title shows
						// the count before warn() lowers it.
						TitleAPI.sendTitle(player, 0, 100, 0, "" + ChatColor.GOLD + timeLeft[i], warnMessage.replaceAll("%time%", getTime(timeLeft[i])).replaceAll("%cap%", java.util.regex.Matcher.quoteReplacement(getCap(cap[i]))).replaceAll("%player%", player.getPlayer().getName()));
					}
					if(getConfig().getBoolean("Chat")) {
						player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH +" ==================================================== ");			
						player.sendMessage(ChatColor.RED + "                          YOU ARE AFK                 ");
						player.sendMessage(ChatColor.GOLD + "                                                      ");
						player.sendMessage(ChatColor.RED + "                      Please type in chat:            ");
						player.sendMessage(ChatColor.BLUE + "                              " + cap[i] + "                    ");
						player.sendMessage(ChatColor.GOLD + "                                                      ");
						player.sendMessage(ChatColor.RED + "                    You will be logged out in:        ");
						player.sendMessage(ChatColor.GOLD + "                                                      ");
						player.sendMessage(ChatColor.BLUE + "                                " + timeLeft[i] + "                    ");
						player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH + " ==================================================== ");
					}
					// warn() lowers the counter here, so with Warning_Time 10 the tenth check in
					// state 2 kicks, roughly 20 seconds after the first warning.
					if(warn(user[i])){
						kick[i] = 0;
						if(getConfig().getBoolean("Sound")) player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1, 1); 
						player.kickPlayer(message);
						if(getConfig().getBoolean("Message_All")) for(Player players : Bukkit.getServer().getOnlinePlayers()) players.sendMessage(getConfig().getString("Announcement").replaceAll("%player%", player.getPlayer().getName()).replaceAll("(&([a-z0-9]))", "\u00A7$2"));
						Bukkit.getLogger().info("[CapAFK] Player " + player.getDisplayName() + " has been kicked for being afk longer than " + getConfig().getInt("TIME") + " mins!");
						logDebug("Player " + player.getDisplayName() + " has been kicked for being afk longer than " + getConfig().getInt("TIME") + " mins!");
						// Frees the slot so the kicked player's name is no longer checked.
						user[i] = "a";
						time[i] = 0;
						cap[i] = "";
						kick[i] = 0;
						}
				}
			}
		}
	}			
	
	@EventHandler
	public synchronized void playerChat(AsyncPlayerChatEvent e){
		Calendar now = Calendar.getInstance();
		for(int i = 0; i < user.length; i++){
			// Only a slot in state 2 for this player handles the message; ordinary chat passes
			// through untouched.
			if(kick[i] == 2 && e.getPlayer().getName().equals(user[i])){
				Player player = e.getPlayer();
				if(user[i].equals(e.getPlayer().getName())){
					// The match is exact and case-sensitive against the current code.
					if(e.getMessage().equals(cap[i])){
						// PLAYER IS CORRECT.
						if(getConfig().getBoolean("Sound")) player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
						if(getConfig().getBoolean("Title")) TitleAPI.sendTitle(player, 0, 100, 0, ChatColor.GREEN + "CORRECT", getConfig().getString("Warning_End_Message").replaceAll("(&([a-z0-9]))", "\u00A7$2").replaceAll("%player%", player.getPlayer().getName()));
						if(getConfig().getBoolean("Chat")){
							player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH +" ==================================================== ");			
							player.sendMessage(ChatColor.GREEN + "                               CORRECT!                ");
							player.sendMessage(ChatColor.GOLD + "                                                      ");
							player.sendMessage(ChatColor.RED + "                    You may return to your game.");
							player.sendMessage(ChatColor.BLUE + "                                                      ");
							player.sendMessage(ChatColor.GOLD + "                                                      ");
							player.sendMessage(ChatColor.RED + "          Thanks for letting us know you're playing fairly.     ");
							player.sendMessage(ChatColor.GOLD + "                                                      ");
							player.sendMessage(ChatColor.BLUE + "                                                      ");
							player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH + " ==================================================== ");
						}
						// A correct answer returns the slot to state 1 with a new code, a fresh
						// idle clock and a full warning count.
						Random g = new Random();
						cap[i] = "";
						for(int y = 0; y < capLength; y++){
							int x = g.nextInt(str.length());
							cap[i] = cap[i] + str.substring(x, x+1);
							}
						kick[i] = 1;
						time[i] = now.getTimeInMillis();
						timeLeft[i] = timeLeftUser;
						// Cancelling keeps the answer out of public chat.
						e.setCancelled(true);
						}
					else{
						if(getConfig().getBoolean("Chat")){
							player.sendMessage(ChatColor.GOLD + "" +  ChatColor.STRIKETHROUGH + " ==================================================== ");			
							player.sendMessage(ChatColor.RED + "                         WRONG CAPATCHA                ");
							player.sendMessage(ChatColor.GOLD + "                                                      ");
							player.sendMessage(ChatColor.RED + "                      Please type in chat:            ");
							player.sendMessage(ChatColor.BLUE + "                              " + cap[i] + "                    ");
							player.sendMessage(ChatColor.GOLD + "                                                      ");
							player.sendMessage(ChatColor.RED + "                    You will be logged out in:        ");
							player.sendMessage(ChatColor.GOLD + "                                                      ");
							player.sendMessage(ChatColor.BLUE + "                                " + timeLeft[i] + "                    ");
							player.sendMessage(ChatColor.GOLD + "" + ChatColor.STRIKETHROUGH + " ==================================================== ");
						}
						if(warn(user[i])) timeLeft[i] = 1; // the kick is left to the next check(), on the main thread
						// A wrong answer is also hidden from other players.
						e.setCancelled(true);
						}
					}
				}
			}
		}

	public Plugin getPlugin(){
		return this;
	}
	
	/**
	 * Decrements the counter of each slot named name that is in state 2, and returns true when it
	 * drops below 1, resetting it to Warning_Time. For example, timeLeft 1 becomes 0, so the
	 * result is true and the counter goes back to the configured value.
	 */
	public boolean warn(String name){
		boolean kickReturn = false;
		for(int i = 0; i < timeLeft.length; i++){
			if(user[i].equals(name) && kick[i] == 2){
				timeLeft[i]--;	
				if(timeLeft[i] < 1){
					kickReturn = true;
					timeLeft[i] = timeLeftUser;
					}
				else{
					kickReturn = false;
					}
				}
			}
		return kickReturn;
		}
	
	@Override
	public void onDisable()
	{
		getLogger().info("[CapAFK] AFK Disabled! This was version: " + VERSION);
	}
	
	public void logDebug(String string)
	{
		// One timestamp is used for both the file name and the line, so a line always lands in the
		// file of the same day it shows.
		Date dt = new Date();
		SimpleDateFormat fileTitle = new SimpleDateFormat("yyyy-MM-dd");
		String time = fileTitle.format(dt);
		try
		{
			String pluginFolder = getPlugin().getDataFolder().getAbsolutePath();
			(new File(pluginFolder + File.separator + "Logs")).mkdirs();
			File debugFile = new File(this.getDataFolder()+File.separator+"Logs" + File.separator + "AFK_LOG_" + time + ".txt");
			if (!debugFile.exists())
			{
				try
				{
					debugFile.createNewFile();
				}
				catch (IOException e)
				{
					Bukkit.getServer().getLogger().warning("[AFK] Failed to create the debug.log! IOException");
					e.printStackTrace();
				}
			}

			// Opens in append mode so earlier lines of the day are kept; any exception while
			// writing is swallowed and the line is lost.
			PrintWriter writer = new PrintWriter(new FileWriter(debugFile, true));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String newTime = df.format(dt);
			writer.write(newTime + " [AFK] " + string);
			writer.write(System.getProperty("line.separator"));
			writer.close();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Finds the player's idle limit in minutes from their PermissionsEx parent groups and stores
	 * it in userPermissionTimes. With several groups the largest configured time wins, for example
	 * groups at 10 and 30 give 30; unconfigured groups are ignored and defaultTime is used when
	 * none match.
	 */
	public void addPlayer(Player player) {
		if(!isUsingPermissions) {
			return;
		} else {
			PermissionUser permissionUser = PermissionsEx.getUser(player.getName());
			List<String> userGroups = permissionUser.getParentIdentifiers();
			if(userGroups.isEmpty()) {
				userPermissionTimes.put(player.getName(), defaultTime);
				return;
			}
			else {
				/* For loop is so it can support multiple groups */
				if(userGroups.size() != 1) {
					int time = 0;
					boolean didFindOne = false;
					for(String group : userGroups)
					{
						if(groups.getHash().containsKey(group)) {
							didFindOne = true;
							if(groups.getHash().get(group) > time) {
								time = groups.getHash().get(group);
							}
						}
					}
					if (didFindOne)
					{
						userPermissionTimes.put(player.getName(), time);
					}
					else
					{
						userPermissionTimes.put(player.getName(), defaultTime);
					}
				} 
				else { 
					if(groups.getHash().containsKey(userGroups.get(0))) {
						userPermissionTimes.put(player.getName(), groups.getHash().get(userGroups.get(0)));
					}
					else {
						userPermissionTimes.put(player.getName(), defaultTime);	
					}
				}
			}
			return;
		}
	}
	
	/**
	 * Rebuilds every online player's limit from scratch, so group changes take effect without
	 * players rejoining.
	 */
	public void resetPermissions() {
		userPermissionTimes.clear();
		for(Player player : Bukkit.getOnlinePlayers()) {
			addPlayer(player);
		}
	}
	
	/**
	 * Returns the instance stored in onEnable; it is null before the plugin has been enabled.
	 */
	public static Plugin getThisPlugin() {
		return plugin;
	}
}
